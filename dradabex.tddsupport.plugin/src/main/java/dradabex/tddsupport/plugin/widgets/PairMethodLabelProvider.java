package dradabex.tddsupport.plugin.widgets;

import dradabex.tddsupport.plugin.Activator;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PairMethodLabelProvider extends LabelProvider {

    private Image image;

    @Override
    public String getText(Object element) {
        // Elements must be IMethod. Only the name plus "()" is shown, so overloads look alike,
        // e.g. run().
        return ((IMethod) element).getElementName() + "()"; //$NON-NLS-1$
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
