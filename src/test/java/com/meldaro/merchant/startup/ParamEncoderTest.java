/*
 * Checks ParamEncoder's three operations. encode gives URL-safe Base64, decode reverses it for
 * non-ASCII text with spaces and returns null for null, and encodePassword returns a lowercase MD5
 * hex digest, for non-ASCII input too.
 */
package com.meldaro.merchant.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldaro.AppTest;

import org.junit.Test;

public class ParamEncoderTest extends AppTest {

	@Test
	public void paramsRoundTripAsUrlSafeBase64AndPasswordsHashAsMd5Hex() {
		assertEquals("5a-G56CB", ParamEncoder.encode("密码"));
		assertEquals("c2VjcmV0MQ", ParamEncoder.encode("secret1"));
		assertEquals("密码 1", ParamEncoder.decode(ParamEncoder.encode("密码 1")));
		assertNull(ParamEncoder.decode(null));
		assertEquals("e5e86212b9af265ceaa0d65f329d0f32", ParamEncoder.encodePassword("secret1"));
		assertEquals("a827ee2c010a61c2c42047626973e60a", ParamEncoder.encodePassword("密码"));
		assertEquals("d47674ac2c7e54972b55dccb0338e717", ParamEncoder.encodePassword(""));
	}
}
