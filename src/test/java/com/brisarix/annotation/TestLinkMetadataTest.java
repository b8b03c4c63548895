/*
 * Checks that TestLinkMetadata survives to run time on a class and on methods, reading TestCaseID
 * back through reflection; the untagged method checks the value given when none is set.
 */
package com.brisarix.annotation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

@TestLinkMetadata(TestCaseID = "TC-1")
public class TestLinkMetadataTest {

	@TestLinkMetadata(TestCaseID = "TC-2")
	public void tagged() {
	}

	@TestLinkMetadata
	public void untagged() {
	}

	@Test
	public void testCaseIdIsReadAtRunTime() throws Exception {
		assertEquals("TC-1", getClass().getAnnotation(TestLinkMetadata.class).TestCaseID());
		assertEquals("TC-2", getClass().getMethod("tagged").getAnnotation(TestLinkMetadata.class).TestCaseID());
		assertEquals("", getClass().getMethod("untagged").getAnnotation(TestLinkMetadata.class).TestCaseID());
	}

}
