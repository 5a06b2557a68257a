package t.hirata.tabilog;

public class GeoPointWithTime {

	private int id;
	private long time;
	private double lat;
	private double lng;

	//コンストラクタ
	public GeoPointWithTime(int id, long time, double lat, double lng) {
		this.id = id;
		this.time = time;
		this.lat = lat;
		this.lng = lng;
	}

	public long getTime() {
		return time;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
