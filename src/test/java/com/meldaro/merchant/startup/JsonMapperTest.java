/*
 * Checks the shared ObjectMapper from JsonMapper against server-style JSON for five value classes,
 * and the two output shapes of formatDuration. Reading must not fail on properties that a target
 * class does not declare, so each readValue here doubles as a check that unknown fields are
 * skipped.
 */
package com.meldaro.merchant.startup;

import static org.junit.Assert.assertEquals;

import com.meldaro.AppTest;
import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.GregorianCalendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class JsonMapperTest extends AppTest {

	@Test
	public void mapsTheServersShapesAndSkipsUnknownProperties() throws Exception {
		ObjectMapper mapper = JsonMapper.getMapper();
		// Nested arrays map to lists: picList to strings and productPicList to objects with their
		// own fields.
		SimpleStore store = mapper.readValue("{\"storeId\":1,\"name\":\"Bund\",\"lat\":31.24,\"picList\":[\"s1.jpg\",\"s2.jpg\"],"
				+ "\"productPicList\":[{\"picId\":11,\"name\":\"Espresso\",\"filename\":\"p1.jpg\",\"price\":9}],\"salesOnly\":true}", SimpleStore.class);
		assertEquals("s2.jpg", store.picList.get(1));
		assertEquals("p1.jpg", store.productPicList.get(0).filename);

		// couponDiscount 0.85 reads into a float and couponId into a long, both compared exactly.
		MemberEvent member = mapper.readValue("{\"eventId\":2,\"storeId\":1,\"eventType\":3,\"couponDiscount\":0.85,"
				+ "\"startTime\":1735660800000,\"storeName\":\"Bund\",\"status\":9,\"couponId\":5002}", MemberEvent.class);
		assertEquals(9, member.status);
		assertEquals(5002L, member.couponId);
		assertEquals(0.85f, member.couponDiscount, 0);

		StoreEvent event = mapper.readValue("{\"eventId\":3,\"eventType\":103,\"name\":\"Gift\",\"couponId\":5003,\"storeId\":1,"
				+ "\"storeName\":\"Bund\",\"storePicList\":[\"s1.jpg\"],\"storePicUrl\":\"logo.png\"}", StoreEvent.class);
		assertEquals(103, event.eventType);
		assertEquals("s1.jpg", event.storePicList.get(0));
		assertEquals("logo.png", event.storePicUrl);

		StoreBeacon beacon = mapper.readValue("{\"storeId\":6,\"beaconType\":1,\"beaconId\":\"aabbcc000006\",\"wifiPwd\":\"\",\"ssid\":\"x\"}", StoreBeacon.class);
		assertEquals("aabbcc000006", beacon.beaconId);
		// lon is read as a float and compared with zero delta to a float literal of the same text.
		Geofence fence = mapper.readValue("{\"gfId\":4,\"lat\":31.2397,\"lon\":121.4998,\"radius\":600,\"msgId\":204}", Geofence.class);
		assertEquals(121.4998f, fence.lon, 0);
	}

	@Test
	public void formatsADurationAsDatesOrAsDatesAndTimes() {
		// GregorianCalendar months are zero-based, so 0 and 11 print as 01 and 12. The boolean
		// picks date-only output when true and adds hours and minutes when false.
		long start = new GregorianCalendar(2025, 0, 2, 9, 5).getTimeInMillis();
		long end = new GregorianCalendar(2030, 11, 31, 23, 59).getTimeInMillis();
		assertEquals("2025-01-02 ~ 2030-12-31", JsonMapper.formatDuration(start, end, true));
		assertEquals("2025-01-02 09:05 ~ 2030-12-31 23:59", JsonMapper.formatDuration(start, end, false));
	}
}
