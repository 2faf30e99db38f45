package lib.data;

/**
 * One app of the more-apps page: icon address, name and store link.
 */
public class AppData {
	String TAG = "AppData";

	String imageIcon;
	String nameKor;
	String androidUrl;

	public String getImageIcon() { return imageIcon; }
	public void setImageIcon(String imageIcon) { this.imageIcon = imageIcon; }

	public String getNameKor() { return nameKor; }
	public void setNameKor(String nameKor) { this.nameKor = nameKor; }

	public String getAndroidUrl() { return androidUrl; }
	public void setAndroidUrl(String androidUrl) { this.androidUrl = androidUrl; }
}
