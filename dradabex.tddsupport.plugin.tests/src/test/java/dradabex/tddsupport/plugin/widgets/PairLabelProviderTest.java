/*
 * Checks that both pair label providers return one shared image for every element and dispose of
 * it when the provider itself is disposed.
 */
package dradabex.tddsupport.plugin.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

public class PairLabelProviderTest {

	@Test
	public void eachProviderShowsOneImageForAllRowsAndDisposesItWithItself() {
		for (LabelProvider provider : new LabelProvider[] { new PairClassLabelProvider(), new PairMethodLabelProvider() }) {
			// A null element is enough here, since the image is the same for every row.
			Image image = provider.getImage(null);
			assertSame(image, provider.getImage(null));
			assertFalse(image.isDisposed());

			provider.dispose();
			assertTrue(image.isDisposed(), provider.getClass().getSimpleName());
		}
	}
}
