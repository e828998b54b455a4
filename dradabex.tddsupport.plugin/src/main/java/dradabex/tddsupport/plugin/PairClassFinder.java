package dradabex.tddsupport.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Maps production classes to test classes and back using rules with ${package} and ${class}
 * placeholders. Folder paths are project-relative and start with "/".
 */
public class PairClassFinder {

	/** src/main/java or src etc.. */
	private String javaSrcFolder;
	/** src/test/java or test etc.. */
	private String testSrcFolder;
	/** Test class naming rules. ex) ${class}Test */
	private NamingRules namingRules;
	
	public String getJavaSrcFolder() {
		return javaSrcFolder;
	}

	public String getTestSrcFolder() {
		return testSrcFolder;
	}

	public PairClassFinder(String javaSrcFolder, String testSrcFolder,
			NamingRules namingRules) {
		this.javaSrcFolder = javaSrcFolder;
		this.testSrcFolder = testSrcFolder;
		this.namingRules = namingRules;
	}
	
	/**
	 * Check target class is a test class.<br>
	 * This class placed in testSrcFolder, and match test class naming rule.<br>
	 * <br>
	 * ex)<br>
	 * package com.android.example<br>
	 * FooTest <br>
	 * <br>
	 * returns true, if com.android.example.FooTest is in the testSrcFolder.
	 * @param target class to check
	 * @return test class: true, not test class: false 
	 */
	public boolean isTestClass(IType target) {
		// The folder check comes first. A name that matches a rule but lies outside testSrcFolder
		// is not a test class.
		if (exists(testSrcFolder, target) == false) {
			return false;
		}
		
		String packageName = target.getPackageFragment().getElementName();
		
		for (int i = 0; i < namingRules.size(); i++) {
			// In the default package, "${package}." is removed together with its dot, so
			// "${package}.${class}Test" becomes "${class}Test".
			String namingRule = namingRules.get(i);
			
			// replace ${package} -> package name
			namingRule = namingRule.replaceAll(packageName.length() == 0 ? "\\$\\{package\\}\\.?" : "\\$\\{package\\}", escapeForRegExp(packageName));
			
			// replace ${class} -> \w+
			namingRule = namingRule.replaceAll("\\$\\{class\\}", "\\\\w+");
			
			// target IType match rule ?
			if (target.getFullyQualifiedName().matches(escapeForRegExp(namingRule)) == true) {
				// The inner escape keeps $ and . literal in the replacement. The outer escape
				// makes dots literal in the pattern. In package a.b the pattern becomes
				// a\.b\.\w+Test and matches a.b.FooTest.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Find pair class for testing.<br>
	 * @param target test target class
	 * @return List of pair class
	 */
	public List<IType> findPairClass(IType target) throws JavaModelException {
		List<IType> pairClassList = new ArrayList<IType>();
		
		// Only names that resolve in the project and lie in javaSrcFolder are kept. Results follow
		// rule order and may repeat if two rules give the same name.
		List<String> pairClassNameList = getPairClassNameList(target);
		for (String pairClassName : pairClassNameList) {
			IType pairClass = target.getJavaProject().findType(pairClassName);
			if (pairClass != null && exists(javaSrcFolder, pairClass) == true) {
				pairClassList.add(pairClass);
			}
		}
		
		return pairClassList;
	}
	
	/**
	 * Find pair Test class for testing.<br>
	 * @param target test target class
	 * @return List of pair test class
	 */
	public List<IType> findPairTestClass(IType target) throws JavaModelException {
		List<IType> pairClassList = new ArrayList<IType>();
		
		List<String> pairClassNameList = getPairTestClassNameList(target);
		for (String pairClassName : pairClassNameList) {
			IType pairClass = target.getJavaProject().findType(pairClassName);
			if (pairClass != null && exists(testSrcFolder, pairClass) == true) {
				pairClassList.add(pairClass);
			}
		}
		
		return pairClassList;
	}
	
	
	/**
	 * This gives one candidate per rule with no existence check. Class Foo in package a.b with
	 * rule "${package}.${class}Test" gives a.b.FooTest.
	 */
	private List<String> getPairTestClassNameList(IType target) {
		List<String> pairTestClassNameList = new ArrayList<String>();
		
		String packageName = target.getPackageFragment().getElementName();
		String className = target.getElementName();

		for (int i = 0; i < namingRules.size(); i++) {
			String pairClassName = namingRules.get(i);

			// replace ${package} -> package name
			pairClassName = pairClassName.replaceAll(packageName.length() == 0 ? "\\$\\{package\\}\\.?" : "\\$\\{package\\}", escapeForRegExp(packageName));

			// replace ${class} -> target class name
			pairClassName = pairClassName.replaceAll("\\$\\{class\\}", escapeForRegExp(className));

			pairTestClassNameList.add(pairClassName);
		}
		
		return pairTestClassNameList;
	}

	/**
	 * Get pair class name list of target class.<br>
	 * @param target Test Class
	 * @return List of pair class name
	 */
	private List<String> getPairClassNameList(IType target) {
		List<String> pairClassNameList = new ArrayList<String>();

		String packageName = target.getPackageFragment().getElementName();

		for (int i = 0; i < namingRules.size(); i++) {
			String namingRule = namingRules.get(i);

			// The result is null when this rule does not match the target.
			String testUnderClassName = getTestUnderClassName(target, namingRule);
			if (testUnderClassName != null) {
				// replace ${package} -> package name
				String pairClassName = namingRule.replaceAll(packageName.length() == 0 ? "\\$\\{package\\}\\.?" : "\\$\\{package\\}", escapeForRegExp(packageName));

				// replace ${class} -> test under class name
				pairClassName = pairClassName.replaceAll("\\$\\{class\\}", escapeForRegExp(testUnderClassName));
				// check reverse.
				if (pairClassName.equals(target.getFullyQualifiedName())) {
					// Expanding the captured name again must reproduce the target, which confirms
					// the rule. For a.b.FooTest, capturing Foo gives a.b.Foo.
					pairClassNameList.add((packageName.length() == 0 ? "" : packageName + ".") + testUnderClassName);
				}
			}
		}

		return pairClassNameList;
	}
	
	/**
	 * Get test for class name.<br>
	 * naming rule contains ${class} ${package} as special word, other is normal word.<br>
	 * @param target test target class
	 * @param namingRule: String symbolic like test class -> ex) '${package}.${class}Test'
	 * @return test under class name
	 */
	private String getTestUnderClassName(IType target, String namingRule) {
		// The rule must contain ${class}, because only capture group 1 is read. With several
		// placeholders, the first one wins.
		String testUnderClassName = null;

		String packageName = target.getPackageFragment().getElementName();

		// replace ${package} -> package name
		namingRule = namingRule.replaceAll(
				packageName.length() == 0 ? "\\$\\{package\\}\\.?" : "\\$\\{package\\}", escapeForRegExp(packageName));
		// replace ${class} -> (\w+), captures class name for test pair class
		namingRule = namingRule.replaceAll("\\$\\{class\\}", "(\\\\w+)");

		Pattern p = Pattern.compile(escapeForRegExp(namingRule));
		Matcher m = p.matcher(target.getFullyQualifiedName());
		if (m.matches()) {
			testUnderClassName = m.group(1);
		}

		return testUnderClassName;
	}

	/**
	 * Check the target IType exists in the given source folder
	 * @param folder source folder path in the project
	 * @param type type to check
	 */
	protected boolean exists(String folder, IType type) {
		// Project p with folder "/src/test/java" gives [p, src, test, java]. This must equal the
		// package fragment root's path exactly, so a prefix is not enough.
		String[] folderSegments = (type.getJavaProject().getElementName() + folder).split("\\/");

		if (folderSegments.length != type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT).getPath().segmentCount()) {
			return false;
		}

		for (int i = 0; i < folderSegments.length; i++) {
			if (folderSegments[i].equals(type.getPath().segment(i)) == false) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Only $ and . are escaped. Other regex metacharacters in a rule keep their regex meaning.
	 */
	private String escapeForRegExp(String value) {
		return value.replaceAll("\\$", "\\\\\\$").replaceAll("\\.", "\\\\\\.");
	}

	/**
	 * Returns class for creation pair class and pair test class.<br>
	 * 
	 * @param target test target class
	 * @return pair class of target class
	 */
	public IType getCreationClass(IType target) throws JavaModelException {
		IPackageFragmentRoot pkgFragmentRoot;
		IPackageFragment pkgFragment;
		ICompilationUnit creationClass;
		
		// Only the first candidate is used. If the list is empty, get(0) throws. The returned type
		// is a handle and need not exist yet.
		boolean isTestClass = isTestClass(target);
		List<String> pairClassNameList = isTestClass ? getPairClassNameList(target) : getPairTestClassNameList(target);
		String pairClassName = pairClassNameList.get(0);
		// The root is the project's own folder "/src/main/java" (or the project itself for "/"),
		// not an external library at that path.
		IPath folder = new Path(isTestClass ? javaSrcFolder : testSrcFolder);
		IProject project = target.getJavaProject().getProject();
		pkgFragmentRoot = target.getJavaProject().getPackageFragmentRoot(folder.segmentCount() == 0 ? project : project.getFolder(folder));
		pkgFragment = pkgFragmentRoot.getPackageFragment(getPackageName(pairClassName));
		creationClass = pkgFragment.getCompilationUnit(getSimpleName(pairClassName) + ".java");

		return creationClass.getType(getSimpleName(pairClassName));
	}
	
	private String getSimpleName(String className) {
		int index = className.lastIndexOf('.');
		// "a.b.Foo" gives "Foo". A name with no dot is returned unchanged.
		return index < 0 ? className : className.substring(index + 1);
	}
	
	private String getPackageName(String className) {
		int index = className.lastIndexOf('.');
		// "a.b.Foo" gives "a.b". A name with no dot gives "", the default package.
		return index < 0 ? "" : className.substring(0, index);
	}
}
