/*
 * Tests how a method is paired with its test methods using method naming rules, including a ${any}
 * suffix rule and constructors, and which test method name is proposed for creation. Every type
 * goes into package a.b of a fresh project.
 */
package dradabex.tddsupport.plugin;

import static dradabex.tddsupport.plugin.TestWorkspace.createJavaProject;
import static dradabex.tddsupport.plugin.TestWorkspace.createUnit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.junit.jupiter.api.Test;

public class PairMethodFinderTest {

	/**
	 * These are the parameter type signatures passed to getMethod to look up a method that takes
	 * no parameters.
	 */
	private static final String[] NO_PARAMETERS = new String[0];

	private static IType type(IJavaProject project, String folder, String name, String body) throws Exception {
		return createUnit(project, folder, "a.b", name, "package a.b;\npublic class " + name + " {\n" + body + "}\n")
				.getType(name);
	}

	@Test
	public void anyRuleFindsTestMethodsWithASuffix() throws Exception {
		IJavaProject project = createJavaProject("anyrule", "src/main/java", "src/test/java");
		IType foo = type(project, "src/main/java", "Foo", "public void bar() {}\n");
		IType fooTest = type(project, "src/test/java", "FooTest",
				"public void testBar() {}\npublic void testBar_ok() {}\npublic void testBarista() {}\n");
		PairMethodFinder finder = new PairMethodFinder(new NamingRules("test${method},test${method}_${any}"));
		IMethod bar = foo.getMethod("bar", NO_PARAMETERS);
		IMethod testBarOk = fooTest.getMethod("testBar_ok", NO_PARAMETERS);

		// testBarista is not found: the first rule needs the name to end after Bar, and the second
		// needs an underscore there.
		assertEquals(Arrays.asList(fooTest.getMethod("testBar", NO_PARAMETERS), testBarOk),
				finder.findPairTestMethod(bar, fooTest));
		assertTrue(finder.isTestMethod(testBarOk));
		assertEquals(Arrays.asList(bar), finder.findPairMethod(testBarOk, foo));
		// The name proposed for creation follows the first rule, so bar gives testBar.
		assertEquals("testBar", finder.getCreationTestMethod(bar, fooTest).getElementName());
	}

	@Test
	public void aConstructorPairsWithTheTestNamedAfterItsClass() throws Exception {
		IJavaProject project = createJavaProject("constructor", "src/main/java", "src/test/java");
		IType foo = type(project, "src/main/java", "Foo", "public Foo() {}\n");
		IType fooTest = type(project, "src/test/java", "FooTest", "public void testFoo() {}\npublic void test() {}\n");
		PairMethodFinder finder = new PairMethodFinder(new NamingRules("test${method}"));
		IMethod constructor = foo.getMethod("Foo", NO_PARAMETERS);
		IMethod testFoo = fooTest.getMethod("testFoo", NO_PARAMETERS);

		// A constructor's name is its class name, so testFoo pairs with the constructor Foo in
		// both directions.
		assertEquals(Arrays.asList(constructor), finder.findPairMethod(testFoo, foo));
		assertEquals(Arrays.asList(testFoo), finder.findPairTestMethod(constructor, fooTest));
		// the rule's ${method} needs at least one character
		assertFalse(finder.isTestMethod(fooTest.getMethod("test", NO_PARAMETERS)));
	}
}
