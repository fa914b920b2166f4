/*
 * Converts between WGS84 degrees and the MMI coordinate format by linear scaling plus fixed
 * offsets, and maps MMI points to and from screen pixels around a map centre. doPointToPixelInWSG,
 * doPixelToPointInWGS and getDistanceBetweenLatLonPairWGS convert WGS input to MMI, or MMI output
 * back to WGS, and reuse the MMI pixel routines, so their centre arguments must already be MMI
 * values. pointToPixel instead fits a WGS point into a box spanned by two WGS corners. Two
 * haversine routines give ground distance in metres, one for WGS input and one that converts MMI
 * input back to WGS first.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

public class GeoUtils
{
	/**
	 * Rounds half up and keeps the result as a double, so 2.5 gives 3.0 and -2.5 gives -2.0.
	 */
	public static double round(double a)
	{
		return Math.floor(0.5 + a);
	}

	public static double getMMILat(double latitude)
	{
		double sxne = 6999999.98, sxwg84 = 62.9525;
		// Convert Latitude to MMI Format
		double lat = ((sxne * latitude) / sxwg84);
		// The 4096 terms cancel algebraically, so this step leaves lat unchanged apart from
		// floating-point rounding; the real shift is the fixed offset added next, which
		// getWGSFromMMILat subtracts again.
		lat = 4521000 - (((4096 + (4521000 - lat) / 1000) - 4096) * 1000);
		lat += 3000000;
		return lat;
	}

	public static double getMMILon(double longitude)
	{
		double syne = 425000.04, sywgs84 = 3.82212; 
		// Convert Longitude to MMI Format
		double lon = ((syne * longitude) / sywgs84);
		// As in getMMILat, the 4096 terms cancel and lon is unchanged apart from rounding; the
		// 10000000 subtracted next is added back by getWGSFromMMILon.
		lon = 6999999 + ((4096 + (lon - 6999999) / 1000) - 4096) * 1000;
		lon -= 10000000;
		return lon;
	}

	public static double getWGSFromMMILat(double latitude)
	{
		double sxne = 6999999.98, sxwg84 = 62.9525;
		// Convert MMI Latitude back to WGS84
		double lat = 8617000 - ((7521000 - latitude + 4096000) / 1000) * 1000;
		lat = ((lat * sxwg84) / sxne);
		return lat;
	}

	public static double getWGSFromMMILon(double longitude)
	{
		double syne = 425000.04, sywgs84 = 3.82212; 
		// Convert MMI Longitude back to WGS84
		double lon = ((10000000 + longitude - 6999999 + 4096000) / 1000) * 1000;
		lon = lon - 4096000 + 6999999;
		lon = ((lon * sywgs84) / syne);
		return lon;
	}

	/**
	 * Converts an MMI point to screen pixel coordinates relative to the map centre.
	 */
	public static int[] doPointToPixel(double lat, double lon,
			double centerLat, double centerLon, double zoomLevel, int MAP_WIDTH, int MAP_HEIGHT)
	{
		double[] CentreCoord = { centerLat, centerLon, };
		double SCREEN_CENTER_X = MAP_WIDTH / 2.0, SCREEN_CENTRE_Y = MAP_HEIGHT / 2.0;

		// zoomLevel is MMI units per pixel. Larger longitude moves right and larger latitude moves
		// up, since screen Y grows downward. Example: 800x600 map, centre (100, 200), zoom 2,
		// point (110, 220) gives x = 400 + 10 = 410 and y = 300 - 5 = 295.
		double pointX = SCREEN_CENTER_X - (CentreCoord[1] - lon) / zoomLevel;
		double pointY = SCREEN_CENTRE_Y + (CentreCoord[0] - lat) / zoomLevel;

		int[] arr = { (int) round(pointX), (int) round(pointY) };
		return arr;
	}

	public static double[] doPixelToPoint(int x, int y, double centerLat,
			double centerLon, double zoomLevel, int MAP_WIDTH, int MAP_HEIGHT)
	{
		double SCREEN_CENTER_X = MAP_WIDTH / 2.0, SCREEN_CENTRE_Y = MAP_HEIGHT / 2.0;
		// Inverse of doPointToPixel apart from its pixel rounding: pixel (410, 295) with the same
		// centre and zoom returns (110, 220).
		double getRealLat = centerLat + ((SCREEN_CENTRE_Y - y) * zoomLevel);

		double getRealLon = centerLon - ((SCREEN_CENTER_X - x) * zoomLevel);

		double[] arr = { getRealLat, getRealLon };
		return arr;
	}
	public static int[] doPointToPixelInWSG(double latitude, double longitude,
			double centerLat, double centerLon, double zoomLevel, int MAP_WIDTH, int MAP_HEIGHT)
	{

		// Only the point is converted; centerLat and centerLon are used as given, so callers pass
		// an MMI centre.
		int[] point = doPointToPixel(getMMILat(latitude), getMMILon(longitude),
				centerLat, centerLon, zoomLevel, MAP_WIDTH, MAP_HEIGHT);
		return point;
	}

	public static double[] doPixelToPointInWGS(int x, int y, double centerLat,
			double centerLon, double zoomLevel, int MAP_WIDTH, int MAP_HEIGHT)
	{
		double[] latlon = doPixelToPoint(x, y, centerLat, centerLon, zoomLevel, MAP_WIDTH, MAP_HEIGHT);
		
		// Overwrites the array from doPixelToPoint in place, turning the MMI result back into WGS
		// degrees.
		latlon[0] = getWGSFromMMILat(latlon[0]);
		latlon[1] = getWGSFromMMILon(latlon[1]);
		return latlon;
	}

	// Pixel distance on screen between two MMI points
	public static double getDistanceBetweenLatLonPairMMI(double centerLat, double centerLon,
			double Lat, double Lon, double Lat1, double Lon1, double zoomLevel, int MAPWIDTH, int MAP_HEIGHT)
	{

		int[] p1 = doPointToPixel(Lat, Lon, centerLat, centerLon, zoomLevel, MAPWIDTH, MAP_HEIGHT);
		int[] p2 = doPointToPixel(Lat1, Lon1, centerLat, centerLon, zoomLevel, MAPWIDTH, MAP_HEIGHT);
		// Measured between rounded pixel positions, so the result moves in whole-pixel steps and
		// two points in the same pixel give 0.
		double xd = (p2[0] - p1[0]);
		double yd = (p2[1] - p1[1]);
		xd *= xd;
		yd *= yd;
		double distance = Math.sqrt(xd + yd);
		return distance;
	}

public static double getDistanceBetweenLatLonPairWGS(double centerLat, double centerLon,
		double Lat, double Lon, double Lat1, double Lon1, double zoomLevel, int MAPWIDTH, int MAP_HEIGHT)
	{

	
		// Only the two points are converted; the centre is passed as given, and it affects the
		// difference only through pixel rounding.
		return getDistanceBetweenLatLonPairMMI(centerLat, centerLon, getMMILat(Lat), getMMILon(Lon), getMMILat(Lat1), getMMILon(Lon1),zoomLevel,MAPWIDTH,MAP_HEIGHT);
	
	}
	
	public static int[] pointToPixel(double pxHeight, double pxWidth, double latitude1, 
			double longitude1, double latitude2, double longitude2, 
			double latToPlot, double lonToPlot) 
	{
		
		double lat1_mmi=getMMILat(latitude1), lon1_mmi=getMMILon(longitude1), lat2_mmi=getMMILat(latitude2), lon2_mmi=getMMILon(longitude2);
		double latToPlot_mmi=getMMILat(latToPlot),lonToPlot_mmi=getMMILon(lonToPlot);
		// The corners may come in either order; min and max pick the box edges.
		double mapMinLat = lat1_mmi < lat2_mmi ? lat1_mmi : lat2_mmi, mapMinLon = lon1_mmi < lon2_mmi ? lon1_mmi : lon2_mmi;
		double mapMaxLat = lat1_mmi > lat2_mmi ? lat1_mmi : lat2_mmi, mapmaxLon = lon1_mmi > lon2_mmi ? lon1_mmi : lon2_mmi;
 		
        double latDifference = mapMaxLat - mapMinLat;  
        // Screen Y grows downwards, so latitude is inverted
        lat2_mmi = pxHeight - ((latToPlot_mmi - mapMinLat) / latDifference) * pxHeight;
        double lonDifference = mapmaxLon - mapMinLon;        
        lon2_mmi = ((lonToPlot_mmi - mapMinLon) / lonDifference) * pxWidth;

		// Returned as {x, y}; the cast truncates toward zero instead of rounding, and lat2_mmi and
		// lon2_mmi now hold pixel values, not MMI.
		int[] coordinates = new int[] { (int) lon2_mmi, (int) lat2_mmi };
		return coordinates;
	}

	// Haversine distance in metres
	public static double getDistanceBetweenLatLonPair(double latDegMin,
			double lonDegMin, double latDegMax, double lonDegMax) {
		// Earth radius in kilometres; the final * 1000 turns the arc into metres. Swapping the two
		// points gives the same result. One degree of latitude along a meridian gives c ≈
		// 0.017453, about 111195 m.
		int radi = 6371;
		double latDistance = Math.toRadians(latDegMax - latDegMin);
		double lonDistance = Math.toRadians(lonDegMax - lonDegMin);
		double a = Math.sin(latDistance / 2.0)
				* Math.sin(latDistance / 2.0)
				+ Math.cos(Math.PI * latDegMin / 180.0)
				* Math.cos(Math.PI * latDegMax / 180.0)
				* Math.sin(lonDistance / 2.0) * Math.sin(lonDistance / 2.0);
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		double distance = radi * c * 1000;
		return distance;
	}
	
	
	public static double getDistanceBetweenLatLonPairMMI(double latDegMin,
			double lonDegMin, double latDegMax, double lonDegMax) {
		// Converts all four MMI values back to WGS degrees, then applies the same haversine as
		// above with the degree-to-radian step written out.
		double minLat=GeoUtils.getWGSFromMMILat(latDegMin), minLon=GeoUtils.getWGSFromMMILon(lonDegMin), maxLat=GeoUtils.getWGSFromMMILat(latDegMax),
				maxLon=GeoUtils.getWGSFromMMILon(lonDegMax);
		
		int radi = 6371;
		double latDistance = (maxLat - minLat) * Math.PI / 180.0;
		double lonDistance = (maxLon - minLon) * Math.PI /180.0;
		double a = Math.sin(latDistance / 2.0)
				* Math.sin(latDistance / 2.0)
				+ Math.cos(Math.PI * minLat / 180.0)
				* Math.cos(Math.PI * maxLat / 180.0)
				* Math.sin(lonDistance / 2.0) * Math.sin(lonDistance / 2.0);
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		double distance = radi * c * 1000;
		return distance;
	}
	
}
