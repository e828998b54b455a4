package dradabex.tddsupport.plugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "dradabex.tddsupport.plugin";
	
	/** The shared instance */
	private static Activator plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		// The parent start runs before the instance is published, so getDefault never returns a
		// plugin that has not started.
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the parent stop, so code running during or after
		// shutdown gets null instead of a stopping plugin.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the plug-in ID
	 *
	 * @return the plug-in ID
	 */
	public String getPluginId() {
		return getBundle().getSymbolicName();
	}
	
	/**
	 * Returns the shell
	 *
	 * @return the shell
	 */
	public Shell getShell() {
		// This must be called on the UI thread with a workbench window active, because the active
		// window lookup yields null otherwise.
		return getWorkbench().getActiveWorkbenchWindow().getShell();
	}
	
	/**
	 * Returns the WorkbenchPage
	 *
	 * @return the WorkbenchPage
	 */
	public IWorkbenchPage getActivePage() {
		return getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
	/**
	 * Writes a message to the plug-in log.
	 *
	 * @param message the message.
	 */
	public void logError(String message) {
		getLog().log(new Status(IStatus.ERROR, getPluginId(), message));
	}
	
	/**
	 * Writes an exception to the plug-in log.
	 *
	 * @param e raised exception.
	 */
	public void logError(CoreException e) {
		// The exception's own status is logged, so its plugin ID and severity are kept instead of
		// this plugin's.
		getLog().log(e.getStatus());
	}

	/**
	 * Writes an expected exception to the plug-in log.
	 *
	 * @param message the message.
	 * @param e raised Exception.
	 */
	public void logWarning(String message, Exception e) {
		getLog().log(new Status(IStatus.WARNING, getPluginId(), message, e));
	}
}
