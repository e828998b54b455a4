/*
 * Holds the plugin's user-visible strings as public static fields, filled once by Eclipse NLS from
 * the properties bundle named below when the class is first loaded. Callers read the fields
 * directly and there is no lookup method, so each field name must match a key in the bundle
 * exactly.
 */
package dradabex.tddsupport.plugin.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle; NLS resolves it and any locale-suffixed variants of the
     * same base name.
     */
    private static final String BUNDLE_NAME = "dradabex.tddsupport.plugin.nls.messages"; //$NON-NLS-1$

    /**
     * Each public static String is assigned by reflection from the bundle key with the same name,
     * so renaming a field without renaming its key leaves the field holding NLS's missing-message
     * text instead of the intended string.
     */
    public static String TddSupportPropertyPage_ProjectSetting_Button;
    public static String TddSupportPropertyPage_WorkspaceSetting_Link;

    public static String TddSupportPreferencePage_JavaSourceFolder_Label;
    public static String TddSupportPreferencePage_TestSourceFolder_Label;
    public static String TddSupportPreferencePage_TestClassNamingRules_Label;
    public static String TddSupportPreferencePage_TestMethodNamingRules_Label;
    public static String TddSupportPreferencePage_Browse_Button;
    public static String TddSupportPreferencePage_Add_Button;
    public static String TddSupportPreferencePage_Remove_Button;
    public static String TddSupportPreferencePage_Edit_Button;
    public static String TddSupportPreferencePage_MoveUp_Button;
    public static String TddSupportPreferencePage_MoveDown_Button;

    public static String SourceFolderTreeSelectionDialog_Title_Java;
    public static String SourceFolderTreeSelectionDialog_Title_Test;
    public static String SourceFolderTreeSelectionDialog_Message_Java;
    public static String SourceFolderTreeSelectionDialog_Message_Test;

    public static String TestClassNamingRuleInputDialog_Add_Title;
    public static String TestClassNamingRuleInputDialog_Edit_Title;
    public static String TestClassNamingRuleInputDialog_Message;

    public static String TestMethodNamingRuleInputDialog_Add_Title;
    public static String TestMethodNamingRuleInputDialog_Edit_Title;
    public static String TestMethodNamingRuleInputDialog_Message;

    public static String TestClassNamingRuleValidator_Required;
    public static String TestClassNamingRuleValidator_Invalid;
    public static String TestClassNamingRuleValidator_Already_Exist;
    public static String TestMethodNamingRuleValidator_Required;
    public static String TestMethodNamingRuleValidator_Separator_Required;
    public static String TestMethodNamingRuleValidator_Invalid;
    public static String TestMethodNamingRuleValidator_Already_Exist;

    public static String OpenPairClassAction_NotFound;
    public static String OpenPairClassAction_Question_Create_Java;
    public static String OpenPairClassAction_Question_Create_Test;
    public static String OpenPairClassAction_Fail_Setting;

    public static String OpenPairMethodAction_NotFound;
    public static String OpenPairMethodAction_Error_NotTestMethod;
    public static String OpenPairMethodAction_Error_NotTestableMethod;
    public static String OpenPairMethodAction_Error_NotExist;
    public static String OpenPairMethodAction_Question_Create_Test;

    public static String OpenPairMethodAction_Auto_generated_method_stub;
    public static String OpenPairMethodAction_Not_yet_implemented;

    static {
        // Runs once during class initialization, so every field is populated before any caller can
        // read it; the fields must stay non-final for this reflective assignment to work.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder of static fields and is never instantiated.
     */
    private Messages() {
    }
}
