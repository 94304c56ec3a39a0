/*
 * Holds the icon, label and package name of one installed app. It also provides a filter that
 * picks which apps to list and a comparator that orders them by label.
 */
package soo.project.navimode;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

public class AppInfo {
	public Drawable mIcon = null;      //어플 아이콘
    public String mAppName = null;     //어플 이름
    public String mAppPackge = null;   //어플 패키지 이름
    
    public interface AppFilter{
    	public void init();
    	public boolean filterApp(ApplicationInfo info);
    }
    
    public static final AppFilter THIRD_PARTY_FILTER  = new AppFilter() {
		public boolean filterApp(ApplicationInfo info) {
			// Updated system apps pass even though they also carry FLAG_SYSTEM; otherwise only
			// apps without FLAG_SYSTEM pass.
			if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            }
            else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return true;
            }
            return false;
		}
		public void init() {};
	};
    
    public static final Comparator<AppInfo> ALPHA_COMPARATOR= new Comparator<AppInfo>(){
    	// The collator follows the default locale in effect when this comparator is created, so
    	// label order uses that locale's rules.
    	private final Collator sCollator = Collator.getInstance();
		public int compare(AppInfo appInfo, AppInfo appInfo1) {
			return sCollator.compare(appInfo.mAppName, appInfo1.mAppName);
		}	  	
    };
    
}
