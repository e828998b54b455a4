package dradabex.tddsupport.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * These methods do not check the target class and source folder.<br>
 * Target is only handled method.
 */
public class PairMethodFinder {

	/** Method naming rules. ex) test${method} */
	private NamingRules namingRules;

	public PairMethodFinder(NamingRules namingRules) {
		this.namingRules = namingRules;
	}
	
	/**
	 * Check target method is a test method. <br>
	 * This method name matches naming rules.<br>
	 * <br>
	 * ex)<br>
	 * FooTest.testBar()V<br>
	 * <br>
	 * returns true for testBar, if naming rule is test${method}.
	 * 
	 * @param target
	 * @return test method: true, not test method: false
	 */
	public boolean isTestMethod(IMethod target) {
		// ${method} and ${any} both become \w+, which needs at least one character. With rule
		// test${method}, the name "test" alone does not match.
		for (int i = 0; i < namingRules.size(); i++) {
			String namingRule = namingRules.get(i);
			
			// replace ${method} -> \w+
			namingRule = namingRule.replaceAll("\\$\\{method\\}", "\\\\w+");
			
			// replace ${any} -> any access name
			namingRule = namingRule.replaceAll("\\$\\{any\\}", "\\\\w+");
			
			if (target.getElementName().matches(escapeForRegExp(namingRule)) == true) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Get pair member of target.<br>
	 * Only find from Type.<br>
	 * @param target method
	 * @param type class
	 * @return List of pair member
	 */
	public List<IMethod> findPairMethod(IMethod target, IType type) throws JavaModelException {
		List<IMethod> pairMethodList = new ArrayList<IMethod>();
		List<String> pairMethodNameList = getPairMethodNameList(target);
		
		for(IMethod method: type.getMethods()) {
			for (String pairMethodName : pairMethodNameList) {
				// A constructor's name is its type name, so the captured name is compared with its
				// first letter raised: testFoo captures Foo, stored as foo, compared as Foo.
				if (method.isConstructor() == true) {
					char[] chars = pairMethodName.toCharArray();
					chars[0] = Character.toUpperCase(chars[0]); 
					pairMethodName = new String(chars);
				}
				if (method.getElementName().equals(pairMethodName) == true) {
					pairMethodList.add(method);
				}
			}
		}
		return pairMethodList;
	}
	
	/**
	 * Get pair test member of target.<br>
	 * Only find from Type.<br>
	 * @param target method
	 * @param type class
	 * @return List of pair member
	 */
	public List<IMethod> findPairTestMethod(IMethod target, IType type) throws JavaModelException {
		List<IMethod> pairTestMethodList = new ArrayList<IMethod>();
		List<String> pairTestMethodNameList = getPairTestMethodNameList(target);
		
		for(IMethod method: type.getMethods()) {
			for (String pairTestMethodName : pairTestMethodNameList) {
				// replace ${any} -> (\w+)
				pairTestMethodName = pairTestMethodName.replaceAll("\\$\\{any\\}", "(\\\\w+)");
				// ${any} becomes (\w+) before escaping, so a rule like test${method}_${any}
				// matches testBar_ok.
				if (method.getElementName().matches(escapeForRegExp(pairTestMethodName)) == true) {
					pairTestMethodList.add(method);
				}
			}
		}
		
		return pairTestMethodList;
	}

	/**
	 * Get pair method name list of target method.<br>
	 * @param target Method
	 * @return List of pair method name
	 */
	private List<String> getPairMethodNameList(IMethod target) {
		List<String> pairMethodNameList = new ArrayList<String>();
		String methodName = target.getElementName();

		for (int i = 0; i < namingRules.size(); i++) {
			String namingRule = namingRules.get(i);

			// A null result means this rule does not match the target name.
			String testUnderMethodName = getTestUnderMethodName(target, namingRule);
			if (testUnderMethodName != null) {
				// replace ${method} -> test side method name
				String testMethodName = namingRule.replaceAll("\\$\\{method\\}", escapeForRegExp(testUnderMethodName));
				// replace ${any} -> any access name
				testMethodName = testMethodName.replaceAll("\\$\\{any\\}", "\\\\w+");
				
				// Expanding the rule again must match the target. Then the first letter is
				// lowered: testBar gives Bar, which becomes bar.
				if (methodName.matches(escapeForRegExp(testMethodName)) == true) {
					char[] chars = testUnderMethodName.toCharArray();
					chars[0] = Character.toLowerCase(chars[0]); 
					pairMethodNameList.add(new String(chars));
				}
			}
		}

		return pairMethodNameList;
	}
	
	/**
	 * Get pair test method name list of target method.<br>
	 * @param target Method
	 * @return List of pair test method name
	 */
	private List<String> getPairTestMethodNameList(IMethod target) {
		List<String> pairTestMethodNameList = new ArrayList<String>();
		String methodName = target.getElementName();

		for (int i = 0; i < namingRules.size(); i++) {
			String pairMethodName = namingRules.get(i);

			// A rule that starts with ${method} keeps the name as is. Otherwise the first letter
			// is raised, so bar under test${method} gives testBar.
			if (pairMethodName.startsWith("${method}")) {
				// replace ${method} -> target method name
				pairMethodName = pairMethodName.replaceAll("\\$\\{method\\}", escapeForRegExp(methodName));
			} else {
				char[] chars = methodName.toCharArray();
				chars[0] = Character.toUpperCase(chars[0]); 
				pairMethodName = pairMethodName.replaceAll("\\$\\{method\\}", escapeForRegExp(new String(chars)));				
			}

			pairTestMethodNameList.add(pairMethodName);
		}

		return pairTestMethodNameList;
	}
	
	/**
	 * Get test for method name.<br>
	 * naming rule contains ${method} as special word, other is normal word.<br>
	 * @param target test target method
	 * @param namingRule: String symbolic like test method -> test${method} etc..
	 * @return test under method name
	 */
	private String getTestUnderMethodName(IMethod target, String namingRule) {
		// ${method} becomes capturing and ${any} does not, so group 1 is always the ${method} part
		// wherever it sits.
		String testUnderMethodName = null;

		// replace ${method} -> (\w+), captures method name of pair method
		namingRule = namingRule.replaceAll("\\$\\{method\\}", "(\\\\w+)");
		// replace ${any} -> any access name
		namingRule = namingRule.replaceAll("\\$\\{any\\}", "\\\\w+");

		Pattern p = Pattern.compile(escapeForRegExp(namingRule));
		Matcher m = p.matcher(target.getElementName());
		if (m.matches()) {
			testUnderMethodName = m.group(1);
		}

		return testUnderMethodName;
	}

	/** for regular expression */
	private String escapeForRegExp(String value) {
		return value.replaceAll("\\$", "\\\\\\$").replaceAll("\\.", "\\\\\\.");
	}
	
	/**
	 * Returns Method for creation pair test method.<br>
	 * @param target test target method
	 * @param type class
	 * @return pair test method of target method
	 */
	public IMethod getCreationTestMethod(IMethod target, IType type) {
		// Only the first rule names the new method. Method bar under test${method} gives testBar.
		String creationMethodName = getPairTestMethodNameList(target).get(0);
		return type.getMethod(creationMethodName, null);
	}
}
