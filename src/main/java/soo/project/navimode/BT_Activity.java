/*
 * Lets the user pick one installed third-party app, stored under the bluetooth_app key, and set a
 * headset volume, an icon option and an auto-stop option, all in default SharedPreferences.
 * onCreate loads saved values into fields and checkboxes through LoadSetting, then
 * LoadSetting_Image resolves the chosen app's icon. An AppTask builds the app list off the UI
 * thread while a spinner shows. List taps and icon taps change mBluetoothApp and the stored key
 * together, and CustomAdapter checks the row whose package equals mBluetoothApp. Overlay and
 * accessibility permissions are checked before their options are kept on.
 */
package soo.project.navimode;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BT_Activity extends Activity implements OnItemClickListener,OnClickListener{
	private static final String  RBLUETOOTH_APP   = "rbluetooth_app";   	//블루투스 이어폰 어플을 저장 하기위한 프리퍼런스  KEY
	private static final String  BLUETOOTH_SET    = "bluetooth_set"; 		//블루투스 Plug 상태를 저장 하기 위한 프리퍼런스 KEY
	private static final String  BLUETOOTH_APP    = "bluetooth_app";   		//블루투스 이어폰 어플을 저장 하기 위한 프리퍼런스 KEY
	private static final String  BLUETOOTH_VOLUME = "bluetooth_volume";		//블루투스 볼륨값 저장 하기위한 프리퍼런스 KEY
	private static final String  BLUETOOTH_VOLUME_SET  = "bluetooth_volume_set";	//볼륨변경 여부
	private static final String  ICON_SET         = "icon_set";	//아이콘 사용여부
	/**
	 * Saved as true only by the Check_Stop listener; LoadSetting keeps it on only while this app's
	 * accessibility service is enabled.
	 */
	private static final String  FORCE_STOP_SET   = "force_stop_set";
	/**
	 * Matched in onActivityResult to recognize the return from the overlay settings screen.
	 */
	public static final int     REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST = 0x1E;
	
	
	private ListView list;					//등록 하려는 어플 List
	private ImageView Image_Ear_App;		//선택된 이어폰에서 실행시킬 어플 아이콘 이미지 버튼
	private CheckBox Check_Ear_Volume;		//블루투스 볼륨 설정 체크 박스
	private CheckBox Check_Icon, Check_Stop;
	private SeekBar Seek_EarVolume;			//이어폰의 자동 음량 설정
	private Button installButton;			//Tmap 설치 Button
	private TextView Text_Ear_Volume, Text_Message;		//이어폰 자동 음량값 텍스트뷰, 메시지 텍스트뷰 

	private ArrayList<AppInfo> mListData = new ArrayList<AppInfo>();	//App list Array
	private ProgressDialog progressDialog;	//진행 상황 다이얼로그
	private SharedPreferences sp;			//Preference 변수
	/**
	 * One editor shared by every listener, created in LoadSetting, so LoadSetting must run before
	 * any listener can fire.
	 */
	SharedPreferences.Editor ed ;			//Preference 수정 변수
	PackageManager packagemanager;			//Package Manager 변수
	private CustomAdapter cAdapter;			//Custom List View Adapter
	/**
	 * Filled by CustomAdapter.rebuild on the worker thread; onPostExecute then makes mListData
	 * point to this same list.
	 */
	ArrayList<AppInfo> temp = new ArrayList<AppInfo>(); //App Data 임시 저장용
	/**
	 * Cached on the first rebuild, so later rebuilds reuse the same installed-app snapshot.
	 */
	private List<ApplicationInfo>  mAppList = null;    //기기에 설치된 어플 목록
    private AudioManager am = null;					   //오디오 매니저
    
    /**
     * Latest seek bar position; it reaches preferences only when the drag ends.
     */
    private int SettingVolume;		//설정중 음량값
    /**
     * Music stream maximum, used as the seek bar's upper bound, so saved volumes fall in
     * 0..MaxVolume.
     */
    private int MaxVolume;			//최대 음량값
    
    private int mBluetoothVolume;		//블루투스 해드셋 음량
    private boolean mBluetoothPlug;		//플러그 인 상태
    /**
     * null means no app is chosen; setMessage then shows the hint and the adapter checks no row.
     */
    private String mBluetoothApp;		//이어폰 꼽을때 실행될 어플 패키지
    private boolean mBluetoothVolume_check;		//블루투스 음량 체크 값
    private boolean mIcon_check;		//아이콘 체크 값
    private boolean mStop_check;		// 앱 자동 종료 체크값
    
    
    /*-----------------------------------------*/
    @Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (progressDialog != null && progressDialog.isShowing())
    		progressDialog.cancel();
        
    }
    
    /*-----------------------------------------*/
    // 음량 조절 이벤트 리스너
    private OnSeekBarChangeListener volumeSeekListener = new OnSeekBarChangeListener()
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Fires on every drag step, so only the label and field change here; saving waits for
			// onStopTrackingTouch.
			Text_Ear_Volume.setText(Integer.toString(progress));
			SettingVolume = progress;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Committing here writes one preference value per drag gesture rather than one per
			// step.
			ed.putInt(BLUETOOTH_VOLUME, SettingVolume);
			ed.commit();
		}
    };
    
    /*-----------------------------------------*/
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must come before setContentView, or the platform throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Check_Ear_Volume = findViewById(R.id.check_bluetooth_volume);
        Check_Icon = findViewById(R.id.check_icon_set);
        Check_Stop = findViewById(R.id.check_stop);
        
        // Must follow the three checkbox lookups, because it sets their checked state, and must
        // precede any use of ed.
        LoadSetting();
        
        list = findViewById(R.id.list);
        
        Image_Ear_App = findViewById(R.id.image_blue_app); 	// 이어폰 어플 선택 이미지 버튼
        Image_Ear_App.setOnClickListener(this);
        Seek_EarVolume = findViewById(R.id.BSeekBar); 	// 블루투스 음량 바
        Text_Ear_Volume = findViewById(R.id.text_blue_volume);
        Text_Ear_Volume.setText(Integer.toString(mBluetoothVolume));
        
        Text_Message = findViewById(R.id.text_message); 	// 설명 텍스트뷰
        installButton = findViewById(R.id.install_button); 	// Tmap 설치 버튼 (한국일 경우) 
        
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		MaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// setProgress clamps to the max, so the max is set first; a saved value above the stream
		// maximum shows as the maximum.
		Seek_EarVolume.setMax(MaxVolume);	
		Seek_EarVolume.incrementProgressBy(1);
		Seek_EarVolume.setProgress(mBluetoothVolume);

		packagemanager =getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
        installButton.setVisibility(View.GONE);   //Tmap 설치 버튼 숨김
        
        // LoadSetting_Image may replace or clear mBluetoothApp, so setMessage runs after it to
        // reflect the final value.
        LoadSetting_Image(); //저장된 어플 아이콘 표시
        setMessage();		// 선택된 어플 여부에 따라 메시지 변경
   		
   		progressDialog =new ProgressDialog(this);	
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Data Loading...");
        // Dismissed in onPostExecute once the list is ready, or in onDestroy if the activity goes
        // first.
        progressDialog.show();
        
        cAdapter = new CustomAdapter(this, R.layout.app_list_raw); //BaseAdapter 셋팅
    
        // The listener is attached after setProgress above, so restoring the saved volume does not
        // overwrite SettingVolume.
        Seek_EarVolume.setOnSeekBarChangeListener(volumeSeekListener);
        list.setAdapter(cAdapter);
        list.setOnItemClickListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        ComponentName name = new ComponentName(getPackageName(),NaviService.class.getName()); 
 		
        //블루투스 볼륨 체크박스 클릭시 이벤트
        Check_Ear_Volume.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state.
				if(Check_Ear_Volume.isChecked()){
					ed.putBoolean(BLUETOOTH_VOLUME_SET, true);					
				}else{
					ed.putBoolean(BLUETOOTH_VOLUME_SET, false);	
				}
				ed.commit();
			}
		});
        
        //아이콘 체크박스 클릭시 이벤트
        Check_Icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Check_Icon.isChecked()){
					// From Android M on, overlay drawing needs a separate user grant. Without it
					// nothing new is saved here; onActivityResult stores the option once the
					// settings screen returns.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		
    					if(!hasWindowPermission()){						
    						requestWindowPermission();
    					}else
    					{
    						ed.putBoolean(ICON_SET, true);
    					}    			        
    			    }
    				else
    			    {
    			    	ed.putBoolean(ICON_SET, true);
    			    }
				}else{
					ed.putBoolean(ICON_SET, false);
				}
				ed.commit();
			}
		});
        
        //최상위 앱 자동 종료 클릭시 이벤트
        Check_Stop.setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View v) {
				if(Check_Stop.isChecked())
				{
					// The option is saved as on even before the service is enabled; LoadSetting
					// unchecks it on the next start if the service is still off.
					if(checkAccessibilityPermissions()==false)
					{
						setAccessbilityPermissions();
					}
					ed.putBoolean(FORCE_STOP_SET, true);
				}else
				{
					ed.putBoolean(FORCE_STOP_SET, false);
				}
				ed.commit();
			}
        	
        });
        // Started only after cAdapter exists and is attached, since the task uses both.
        new AppTask().execute();	//Data Loading
        
        //접속성 권한 체크 박스 OnOff 설정
        if(mStop_check)
        {
        	// Reapplies mStop_check, which LoadSetting may have turned off when the accessibility
        	// service is disabled.
        	Check_Stop.setChecked(true);
        }else
        {
        	Check_Stop.setChecked(false);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasWindowPermission() {
    	// canDrawOverlays exists from API 23, hence the M target and the SDK checks at each call
    	// site.
    	return Settings.canDrawOverlays(getApplicationContext());
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWindowPermission() {
    	// A package URI opens the overlay settings directly on this app's entry.
    	Uri uri = Uri.fromParts("package", "soo.project.navimode", null);
    	Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
		// The positive button carries the cancel label and unchecks the box; the negative button
		// opens settings, whose return goes to onActivityResult.
		new AlertDialog.Builder(this)
				.setMessage(R.string.window_permission).setCancelable(false)
				.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Check_Icon.setChecked(false);
					}
					
				})
				.setNegativeButton(R.string.window_permission_move,
						new DialogInterface.OnClickListener() {
							
							@TargetApi(Build.VERSION_CODES.M)
							public void onClick(DialogInterface dialog, int which) {
								startActivityForResult(intent, REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST);
							}
						}).show();
		
    }
    
    public boolean checkAccessibilityPermissions() {
        AccessibilityManager manager = (AccessibilityManager)getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services with generic feedback are listed. A match is any of them whose package
        // equals this app's package.
        List<AccessibilityServiceInfo> infos = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (int i = 0; i < infos.size(); i++) {
            String name = infos.get(i).getResolveInfo().serviceInfo.packageName;
            if (name.equals(getApplication().getPackageName())) {
                return true;
            }
        }
        return false;    
    }
    
	private void setAccessbilityPermissions(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.access_1);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Check_Stop.setChecked(false);
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The accessibility grant flow continues in Dummy_Activity; no result comes back
				// here.
				startActivity(new Intent(BT_Activity.this,Dummy_Activity.class));
			}
		}).create().show();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// The grant is read by checking the permission again rather than from resultCode.
    	if (REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST == requestCode)
    	{
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

    		// Still missing: the dialog reappears and the option is stored as off. This repeats
    		// until the user grants the permission or taps cancel.
    		if ( !hasWindowPermission() ) {
    			requestWindowPermission();
    			Check_Icon.setChecked(false);
    			ed.putBoolean(ICON_SET, false);
    		}
    		else{
    			Check_Icon.setChecked(true);
    			ed.putBoolean(ICON_SET, true);
    		}
    		
    		ed.commit();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    //저장된 어플 아이콘 표시, 설치되어 있지 않으면 한국일 경우 Tmap으로 대체하거나 설치 버튼 표시
    private void LoadSetting_Image()
    {
    	// Example for a Korean locale with the key absent: LoadSetting picks the first default
    	// package. If that package is missing, this getString returns the second default. If that
    	// one is missing too, the choice is cleared and the install button appears. If the key
    	// holds "", LoadSetting already used the second default; a miss there reads "" back, fails
    	// again and shows the button.
    	if(mBluetoothApp != null)
    	{
			try {
				Image_Ear_App.setImageDrawable(this.getPackageManager().getApplicationIcon(mBluetoothApp));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				if(this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko"))
				{
	    			mBluetoothApp = sp.getString(BLUETOOTH_APP, "com.skt.tmap.ku");
					try {
						Image_Ear_App.setImageDrawable(this.getPackageManager().getApplicationIcon(mBluetoothApp));
					} catch (NameNotFoundException e1) {
						mBluetoothApp = null;						
						installButton.setVisibility(View.VISIBLE);
						installButton.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								try{
									// Tries the store app's market: URI first and falls back to
									// the web page when no activity can handle it.
									startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.skt.tmap.ku")));
								}catch(ActivityNotFoundException e){
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.skt.tmap.ku")));
								}			
							}
						});
					}	
				}else
				{
					mBluetoothApp = null;					
				}
			}
		}    	
    	
    }
    
    
    //Preference Setting 각 설정 값 불러와서 넣어주기 LoadData
    private void LoadSetting()
    {
    	sp = PreferenceManager.getDefaultSharedPreferences(this);
    	ed = sp.edit();
    	
    	// mBluetoothPlug is loaded here but not read in this activity.
    	mBluetoothPlug = sp.getBoolean(BLUETOOTH_SET, true);
    	mBluetoothVolume_check = sp.getBoolean(BLUETOOTH_VOLUME_SET, false);
    	// The icon option defaults to on for a new install.
    	mIcon_check = sp.getBoolean(ICON_SET, true);
    	
    	if (mIcon_check)
    	{
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		
    			if(!hasWindowPermission()){						
    				requestWindowPermission();
    				// Only the checkbox is unchecked for this session; the stored ICON_SET value
    				// is left as it was.
    				mIcon_check = false;
    			}      			        
			}
    	}
    	mStop_check = sp.getBoolean(FORCE_STOP_SET, false);
    	if(mStop_check)
    	{
    		// A saved auto-stop setting stays on only while this app's accessibility service is
    		// enabled.
    		mStop_check = checkAccessibilityPermissions();
    	}
    	// The default target app depends on the device language; a stored "" (the choice was
    	// cleared) is replaced only on the Korean path.
    	if(this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){		
			mBluetoothApp = sp.getString(BLUETOOTH_APP, "com.skt.skaf.l001mtm091");
			if(mBluetoothApp == null || mBluetoothApp.isEmpty())
			{
				mBluetoothApp = "com.skt.tmap.ku";
			}
			
    	}else{
        	mBluetoothApp = sp.getString(BLUETOOTH_APP, "com.waze");
        	// On other locales an empty saved value means no app, so mBluetoothApp becomes null.
        	if(mBluetoothApp.isEmpty()) mBluetoothApp = null;
    	}
    	// Volume defaults to 1 when nothing has been saved.
    	mBluetoothVolume = sp.getInt(BLUETOOTH_VOLUME, 1); 
    	Check_Ear_Volume.setChecked(mBluetoothVolume_check);
    	Check_Icon.setChecked(mIcon_check);
    	Check_Stop.setChecked(mStop_check);    	    	
    }
    
    public void setMessage()
    {
    	// The hint message appears only while no app is chosen.
    	if(mBluetoothApp == null)
		{
			Text_Message.setText(getString(R.string.message));	
		}else
		{
			Text_Message.setText("");
		}
    }
    
    
    //메뉴중에 하나를 선택시 Image 변환
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		
		// Tapping the current app's row clears the choice and stores ""; any other row replaces
		// it. Example: with A chosen, tapping A gives null and ""; tapping B stores B and shows
		// its icon.
		if(mBluetoothApp != null)
		{
			// position indexes mListData directly because getCount reports that list's size.
			if(mListData.get(position).mAppPackge.equals(mBluetoothApp)){	
				mBluetoothApp=null;
				ed.putString(BLUETOOTH_APP, "");
				ed.commit();
				Image_Ear_App.setImageResource(R.drawable.empty);
			}else
			{
				mBluetoothApp = mListData.get(position).mAppPackge;
				ed.putString(BLUETOOTH_APP, mBluetoothApp);
				ed.commit();
				try {
					Image_Ear_App.setImageDrawable(this.getPackageManager().getApplicationIcon(mListData.get(position).mAppPackge));
				} catch (NameNotFoundException e) { e.printStackTrace();}			
			}			
		}
		else	//아무 이어폰도 선택되어 있지 않을때.
		{
			mBluetoothApp = mListData.get(position).mAppPackge;
			ed.putString(BLUETOOTH_APP, mBluetoothApp);
			ed.commit();
			try{
				Image_Ear_App.setImageDrawable(this.getPackageManager().getApplicationIcon(mListData.get(position).mAppPackge));
			}catch(NameNotFoundException e){e.printStackTrace();}
		}
		setMessage();
		// Redraws the rows so the check mark follows the new mBluetoothApp.
		cAdapter.notifyDataSetChanged();
	}
	
    //이미지 클릭시 액션 이벤트 핸들러
	@Override
	public void onClick(View v) {
		// Tapping the icon clears the choice the same way as tapping the chosen row again; with
		// nothing chosen it does nothing.
		if(Image_Ear_App == v)
		{
			if(mBluetoothApp != null)
			{
				ed.putString(BLUETOOTH_APP, "");
				ed.commit();
				Image_Ear_App.setImageResource(R.drawable.empty);
				mBluetoothApp = null;
				cAdapter.notifyDataSetChanged();
				setMessage();
			}
		}
	}	
	
	/**
	 * Attached to each row as its tag; getView inflates a new row every time, so it is not reused.
	 */
	class ViewHolder{
		private CheckBox cBox=null;
	}
	
	/////////////////////////////////////////////////////////////////////
	//CustomAdapter Class
	public class CustomAdapter extends BaseAdapter
	{
		Context context;
		int layout;
		LayoutInflater mInflater;
		private ViewHolder viewHolder = null;
		
		public CustomAdapter(Context context, int layout) {
			this.context=context;
			this.layout=layout;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}	
		
		public int getCount() {
			return mListData.size();
		}
		public Object getItem(int position) {
			// Returns the position rather than an AppInfo; callers here index mListData directly.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A row is checked only when its package equals mBluetoothApp; a null package, or a null
		 * mBluetoothApp, never matches.
		 */
		public boolean isChecked(String Package){
        	if (Package == null) return false;
        	if (Package.equals(mBluetoothApp))
        		return true;
        	else
        		return false;
        }
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppInfo entry;
			// A fresh row is inflated on every call, and convertView is ignored.
			convertView= mInflater.inflate(R.layout.app_list_raw , null);
			ImageView icon= convertView.findViewById(R.id.app_list_raw_image);
			TextView text= convertView.findViewById(R.id.app_list_raw_textName);
			viewHolder=new ViewHolder();
   	        viewHolder.cBox = convertView.findViewById(R.id.app_list_raw_check);
   	        convertView.setTag(viewHolder);
   	        // The checkbox is made non-clickable and non-focusable so taps reach the list's
   	        // OnItemClickListener instead of toggling the box.
   	        viewHolder.cBox.setClickable(false);
   	        viewHolder.cBox.setFocusable(false);
			
			// Guards indexing while the list is still empty before loading finishes.
			if(mListData.size()==0)return convertView;
			entry = mListData.get(position);
								
			if(entry.mIcon!=null)icon.setImageDrawable(entry.mIcon);
			text.setText(entry.mAppName);
			
			viewHolder.cBox.setChecked(isChecked(entry.mAppPackge));
			return convertView;
		}
		
	//설치된 어플 목록을 읽어 temp에 저장
		public void rebuild() {
			// Runs on the AppTask worker thread and fills temp; onPostExecute later swaps temp in
			// as mListData.
			if (mAppList == null)
				mAppList = packagemanager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
			AppInfo.AppFilter filter = AppInfo.THIRD_PARTY_FILTER;
			// init does nothing for this filter.
			filter.init();
			temp.clear();
			mListData.clear();
			
			for (ApplicationInfo info : mAppList)	{				
				if (filter == null || filter.filterApp(info))	{
					AppInfo appInfo = new AppInfo();
					// Icons and labels are loaded here for each matching app, so getView only
					// binds values that are already loaded.
					appInfo.mIcon = info.loadIcon(packagemanager);
					appInfo.mAppName = info.loadLabel(packagemanager).toString();
					appInfo.mAppPackge = info.packageName;			
					temp.add(appInfo);					
				}
			}
					
		}	
		public void refresh() {
			notifyDataSetChanged();	
		}		
	}
	
	//Custom Background Process Class
	private class AppTask extends AsyncTask<Void,Void,Void>	{

		@Override
		protected Void doInBackground(Void... params)	{
			// Loading happens off the UI thread; the results reach the list only in onPostExecute.
			cAdapter.rebuild();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)	{
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once,
			// before the spinner is cancelled.
			runOnUiThread(new Runnable(){			
				@Override
				public void run(){					
					// mListData now refers to the same list as temp, so a later rebuild's
					// temp.clear() also empties the displayed list.
					mListData=temp;
					// Sorted by label with the locale collator before the list redraws.
					Collections.sort(mListData, AppInfo.ALPHA_COMPARATOR);
					cAdapter.notifyDataSetChanged();					
				}				
			});
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.cancel();
		}
		
		@Override
		protected void onPreExecute() {
		}

}
}
