/*
 * Input dialog for adding or editing a test method naming rule, a single identifier-like pattern
 * that may contain ${method} and ${any} placeholders. Its validator returns an error message, or
 * null when the text is valid. It receives the rule list and an index so the duplicate check can
 * skip one entry.
 */
package dradabex.tddsupport.plugin.widgets;

import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.nls.Messages;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class TestMethodNamingRuleInputDialog extends InputDialog {

    public TestMethodNamingRuleInputDialog(Shell parentShell, NamingRules namingRules, int index) {
        super(parentShell, Messages.TestMethodNamingRuleInputDialog_Add_Title, Messages.TestMethodNamingRuleInputDialog_Message, null, new TestMethodNamingRuleValidator(namingRules, index));
    }

    public TestMethodNamingRuleInputDialog(Shell parentShell, String initialValue, NamingRules namingRules, int index) {
        super(parentShell, Messages.TestMethodNamingRuleInputDialog_Edit_Title, Messages.TestMethodNamingRuleInputDialog_Message, initialValue, new TestMethodNamingRuleValidator(namingRules, index));
    }

    private static class TestMethodNamingRuleValidator implements IInputValidator {

        private NamingRules namingRules;
        private int index;

        private TestMethodNamingRuleValidator(NamingRules namingRules, int index) {
            this.namingRules = namingRules;
            this.index = index;
        }

        @Override
        public String isValid(String newText) {
            // Blank input reports "required". Unlike class rules, surrounding spaces are not
            // checked separately; they fail the identifier scan below.
            if (newText.trim().length() == 0) {
                return Messages.TestMethodNamingRuleValidator_Required;
            }
            // Adjacent ${method} and ${any} are rejected, so literal text must separate them:
            // test${method}_${any} passes, while test${method}${any} does not.
            if (newText.contains("${method}${any}") || newText.contains("${any}${method}")) {
                return Messages.TestMethodNamingRuleValidator_Separator_Required;
            }
            // The duplicate check sees the raw text, with its placeholders still present.
            if (namingRules.containIgnoreOwn(newText, index)) {
                return Messages.TestMethodNamingRuleValidator_Already_Exist;
            }
            // After substitution the whole pattern must form one Java identifier. For example,
            // test${method}_${any} becomes testmethod_any and passes, while test.${method} fails
            // at the dot.
            newText = newText.replaceAll("\\$\\{method\\}", "method");
            newText = newText.replaceAll("\\$\\{any\\}", "any");
            for (int i = 0; i < newText.length(); i++) {
                if (i == 0) {
                    if (!Character.isJavaIdentifierStart(newText.charAt(i))) {
                        return Messages.TestMethodNamingRuleValidator_Invalid;
                    }
                } else {
                    if (!Character.isJavaIdentifierPart(newText.charAt(i))) {
                        return Messages.TestMethodNamingRuleValidator_Invalid;
                    }
                }
            }
            return null;
        }
    }
}
