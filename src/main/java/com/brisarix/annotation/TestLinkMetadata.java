/*
 * Marks a test method or class with the TestLink test case id it belongs to, readable at run time.
 */
package com.brisarix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Testlink Metadata
@Retention(RetentionPolicy.RUNTIME)
@Target(value= { ElementType.METHOD, ElementType.TYPE })
public @interface TestLinkMetadata {
	String TestCaseID() default "";
}
