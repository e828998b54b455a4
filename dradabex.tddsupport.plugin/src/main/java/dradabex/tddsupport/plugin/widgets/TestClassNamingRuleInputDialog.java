/*
 * Input dialog for adding or editing a test class naming rule, a dotted pattern that may contain
 * ${package} and ${class} placeholders. The InputDialog runs the validator on the text, which
 * returns an error message or null when the text is valid. Both constructors pass the rule list
 * and an index, which the duplicate check uses to skip one entry.
 */
package dradabex.tddsupport.plugin.widgets;

import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.nls.Messages;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class TestClassNamingRuleInputDialog extends InputDialog {

    public TestClassNamingRuleInputDialog(Shell parentShell, NamingRules namingRules, int index) {
        super(parentShell, Messages.TestClassNamingRuleInputDialog_Add_Title, Messages.TestClassNamingRuleInputDialog_Message, null, new TestClassNamingRuleValidator(namingRules, index));
    }

    public TestClassNamingRuleInputDialog(Shell parentShell, String initialValue, NamingRules namingRules, int index) {
        super(parentShell, Messages.TestClassNamingRuleInputDialog_Edit_Title, Messages.TestClassNamingRuleInputDialog_Message, initialValue, new TestClassNamingRuleValidator(namingRules, index));
    }

    private static class TestClassNamingRuleValidator implements IInputValidator {

        private NamingRules namingRules;
        private int index;

        private TestClassNamingRuleValidator(NamingRules namingRules, int index) {
            this.namingRules = namingRules;
            this.index = index;
        }

        @Override
        public String isValid(String newText) {
            // Blank or whitespace-only input reports the "required" message rather than "invalid".
            if (newText.trim().length() == 0) {
                return Messages.TestClassNamingRuleValidator_Required;
            }
            // Leading or trailing whitespace is rejected outright instead of being trimmed.
            if (!newText.equals(newText.trim())) {
                return Messages.TestClassNamingRuleValidator_Invalid;
            }
            if (newText.startsWith(".") || newText.endsWith(".")) {
                return Messages.TestClassNamingRuleValidator_Invalid;
            }
            // The duplicate check runs on the raw text, with its placeholders still present.
            if (namingRules.containIgnoreOwn(newText, index)) {
                return Messages.TestClassNamingRuleValidator_Already_Exist;
            }
            // Each placeholder becomes a plain word so that the identifier check accepts it; for
            // example, ${package}.${class}Test becomes package.classTest.
            newText = newText.replaceAll("\\$\\{package\\}", "package");
            newText = newText.replaceAll("\\$\\{class\\}", "class");
            // The tokenizer silently skips empty segments between dots; the count check below
            // catches them.
            StringTokenizer tokenizer = new StringTokenizer(newText.trim(), ".", false);
            int cnt = 0;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Every segment must be a Java identifier, so 1Test fails at i = 0, and a
                // malformed placeholder such as ${pkg} fails at the brace.
                for (int i = 0; i < token.length(); i++) {
                    if (i == 0) {
                        if (!Character.isJavaIdentifierStart(token.charAt(i))) {
                            return Messages.TestClassNamingRuleValidator_Invalid;
                        }
                    } else {
                        if (!Character.isJavaIdentifierPart(token.charAt(i))) {
                            return Messages.TestClassNamingRuleValidator_Invalid;
                        }
                    }
                }
                cnt++;
            }
            // For a..b the tokenizer yields 2 tokens but split yields 3 parts, so the mismatch
            // marks the text invalid. Leading and trailing dots were already rejected above.
            if (cnt != newText.trim().split("\\.").length) {
                return Messages.TestClassNamingRuleValidator_Invalid;
            }
            return null;
        }
    }
}
