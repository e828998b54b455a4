package dradabex.tddsupport.plugin.widgets;

import dradabex.tddsupport.plugin.Activator;

import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PairClassLabelProvider extends LabelProvider  {

    private Image image;

    @Override
    public String getText(Object element) {
        // Elements must be IType, or the cast throws. The label is the fully qualified name, e.g.
        // com.example.FooTest.
        return ((IType) element).getFullyQualifiedName();
    }

    @Override
    public Image getImage(Object element) {
        // Every element gets the same icon, loaded once from the plugin bundle by path and
        // disposed with this provider.
        if (image == null) {
            image = Activator.imageDescriptorFromPlugin(Activator.getDefault().getPluginId(), "icons/pair_icon.gif").createImage(); //$NON-NLS-1$
        }
        return image;
    }

    @Override
    public void dispose() {
        if (image != null) {
            image.dispose();
        }
        super.dispose();
    }
}
