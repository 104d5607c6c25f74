/*
 * Provides a read-only lookup from two-letter uppercase country codes to one latitude/longitude
 * point per country, built once when the class is first loaded. Callers read CENTERS directly;
 * there is no accessor and no fallback for codes that are not listed.
 */
package com.brarinix.zoemob.api.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Approximate geographic centre of common countries, keyed by ISO 3166 alpha-2 code.
 */
public final class CountryCoordinates {

  /**
   * get returns null for an unlisted or lower-case code, e.g. "br" finds nothing while "BR" does,
   * so callers must handle the null and normalise case themselves.
   */
  public static final Map<String, LatLng> CENTERS;

  static {
    // The map is filled locally first, so that CENTERS is assigned exactly once and already
    // complete, as a final static field requires.
    Map<String, LatLng> centers = new HashMap<>();
    // LatLng takes latitude first, then longitude; negative latitudes lie south of the equator and
    // negative longitudes west of Greenwich, as in this entry.
    centers.put("AR", new LatLng(-38.416097, -63.616672));
    centers.put("AT", new LatLng(47.516231, 14.550072));
    centers.put("AU", new LatLng(-25.274398, 133.775136));
    centers.put("BE", new LatLng(50.503887, 4.469936));
    centers.put("BO", new LatLng(-16.290154, -63.588653));
    centers.put("BR", new LatLng(-14.235004, -51.92528));
    centers.put("CA", new LatLng(56.130366, -106.346771));
    centers.put("CH", new LatLng(46.818188, 8.227512));
    centers.put("CL", new LatLng(-35.675147, -71.542969));
    centers.put("CN", new LatLng(35.86166, 104.195397));
    centers.put("CO", new LatLng(4.570868, -74.297333));
    centers.put("CR", new LatLng(9.748917, -83.753428));
    centers.put("CU", new LatLng(21.521757, -77.781167));
    centers.put("CZ", new LatLng(49.817492, 15.472962));
    centers.put("DE", new LatLng(51.165691, 10.451526));
    centers.put("DK", new LatLng(56.26392, 9.501785));
    centers.put("DO", new LatLng(18.735693, -70.162651));
    centers.put("EC", new LatLng(-1.831239, -78.183406));
    centers.put("EG", new LatLng(26.820553, 30.802498));
    centers.put("ES", new LatLng(40.463667, -3.74922));
    centers.put("FI", new LatLng(61.92411, 25.748151));
    centers.put("FR", new LatLng(46.227638, 2.213749));
    centers.put("GB", new LatLng(55.378051, -3.435973));
    centers.put("GR", new LatLng(39.074208, 21.824312));
    centers.put("GT", new LatLng(15.783471, -90.230759));
    centers.put("HN", new LatLng(15.199999, -86.241905));
    centers.put("HU", new LatLng(47.162494, 19.503304));
    centers.put("ID", new LatLng(-0.789275, 113.921327));
    centers.put("IE", new LatLng(53.41291, -8.24389));
    centers.put("IL", new LatLng(31.046051, 34.851612));
    centers.put("IN", new LatLng(20.593684, 78.96288));
    centers.put("IT", new LatLng(41.87194, 12.56738));
    centers.put("JP", new LatLng(36.204824, 138.252924));
    centers.put("KR", new LatLng(35.907757, 127.766922));
    centers.put("MA", new LatLng(31.791702, -7.09262));
    centers.put("MX", new LatLng(23.634501, -102.552784));
    centers.put("NG", new LatLng(9.081999, 8.675277));
    centers.put("NI", new LatLng(12.865416, -85.207229));
    centers.put("NL", new LatLng(52.132633, 5.291266));
    centers.put("NO", new LatLng(60.472024, 8.468946));
    centers.put("NZ", new LatLng(-40.900557, 174.885971));
    centers.put("PA", new LatLng(8.537981, -80.782127));
    centers.put("PE", new LatLng(-9.189967, -75.015152));
    centers.put("PH", new LatLng(12.879721, 121.774017));
    centers.put("PL", new LatLng(51.919438, 19.145136));
    centers.put("PT", new LatLng(39.399872, -8.224454));
    centers.put("PY", new LatLng(-23.442503, -58.443832));
    centers.put("RO", new LatLng(45.943161, 24.96676));
    centers.put("RU", new LatLng(61.52401, 105.318756));
    centers.put("SA", new LatLng(23.885942, 45.079162));
    centers.put("SE", new LatLng(60.128161, 18.643501));
    centers.put("SV", new LatLng(13.794185, -88.89653));
    centers.put("TR", new LatLng(38.963745, 35.243322));
    centers.put("UA", new LatLng(48.379433, 31.16558));
    centers.put("US", new LatLng(37.09024, -95.712891));
    centers.put("UY", new LatLng(-32.522779, -55.765835));
    centers.put("VE", new LatLng(6.42375, -66.58973));
    centers.put("ZA", new LatLng(-30.559482, 22.937506));
    // The wrapper makes put and remove throw UnsupportedOperationException, and the only reference
    // to the backing HashMap is local, so the contents cannot change after this line.
    CENTERS = Collections.unmodifiableMap(centers);
  }

  /**
   * The class holds only static data and is never instantiated.
   */
  private CountryCoordinates() {
  }
}
