/*
 * Tests how a class is paired with its test class across a production source folder and a test
 * source folder using class naming rules. It checks which types count as tests, which pairs are
 * found in each direction, and which class is proposed for creation when no test exists. Each test
 * builds its own Java project in the workspace.
 */
package dradabex.tddsupport.plugin;

import static dradabex.tddsupport.plugin.TestWorkspace.createJavaProject;
import static dradabex.tddsupport.plugin.TestWorkspace.createUnit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.junit.jupiter.api.Test;

public class PairClassFinderTest {

	/**
	 * This shared finder serves the single-rule tests. Its folder arguments are written with a
	 * leading slash, as in the plug-in's defaults, while the projects are created with
	 * src/main/java and src/test/java.
	 */
	private static final PairClassFinder FINDER = new PairClassFinder("/src/main/java", "/src/test/java",
			new NamingRules("${package}.${class}Test"));

	private static IType type(IJavaProject project, String folder, String packageName, String name) throws Exception {
		// A type in the default package takes no package declaration, so an empty package name
		// gives no header; a.b gives "package a.b;".
		String header = packageName.isEmpty() ? "" : "package " + packageName + ";\n";
		return createUnit(project, folder, packageName, name, header + "public class " + name + " {\n}\n").getType(name);
	}

	@Test
	public void pairsClassesOfTheDefaultPackage() throws Exception {
		IJavaProject project = createJavaProject("defaultpackage", "src/main/java", "src/test/java");
		IType bar = type(project, "src/main/java", "", "Bar");
		IType barTest = type(project, "src/test/java", "", "BarTest");

		assertTrue(FINDER.isTestClass(barTest));
		assertEquals(Arrays.asList(bar), FINDER.findPairClass(barTest));
		assertEquals(Arrays.asList(barTest), FINDER.findPairTestClass(bar));
		// In the default package the ${package} part adds no prefix, so ${package}.${class}Test
		// yields just BarTest.
		assertEquals("BarTest", FINDER.getCreationClass(bar).getFullyQualifiedName());
	}

	@Test
	public void aClassOutsideTheTestFolderIsNoTestClassEvenIfItsNameMatches() throws Exception {
		IJavaProject project = createJavaProject("outside", "src/main/java", "src/test/java");
		IType fooTest = type(project, "src/main/java", "a.b", "FooTest");

		assertFalse(FINDER.isTestClass(fooTest));
		// and a production class finds no test class that lies in the Java folder
		IType foo = type(project, "src/main/java", "a.b", "Foo");
		assertTrue(FINDER.findPairTestClass(foo).isEmpty());
	}

	@Test
	public void twoRulesGiveTwoPairsAndTheFirstRuleNamesTheClassToCreate() throws Exception {
		IJavaProject project = createJavaProject("tworules", "src/main/java", "src/test/java");
		PairClassFinder finder = new PairClassFinder("/src/main/java", "/src/test/java",
				new NamingRules("${package}.${class}Test,${package}.Test${class}"));
		IType foo = type(project, "src/main/java", "a.b", "Foo");
		IType fooTest = type(project, "src/test/java", "a.b", "FooTest");
		IType testFoo = type(project, "src/test/java", "a.b", "TestFoo");

		List<IType> pairs = finder.findPairTestClass(foo);
		// Pairs come back in rule order: FooTest from the first rule, then TestFoo from the
		// second.
		assertEquals(Arrays.asList(fooTest, testFoo), pairs);
		assertEquals(Arrays.asList(foo), finder.findPairClass(testFoo));

		// Baz has no test, so the class to create is named by the first rule and placed in the
		// test source folder.
		IType creation = finder.getCreationClass(type(project, "src/main/java", "a.b", "Baz"));
		assertEquals("a.b.BazTest", creation.getFullyQualifiedName());
		assertEquals("/tworules/src/test/java", creation.getPackageFragment().getParent().getPath().toString());
		// the project's own source folder, not an external library at that path
		assertEquals(project.getPackageFragmentRoot(project.getProject().getFolder("src/test/java")),
				creation.getPackageFragment().getParent());
	}
}
