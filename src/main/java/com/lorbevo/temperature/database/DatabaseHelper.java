/*
 * Creates and seeds the app's SQLite schema when the database is first opened, through
 * SQLiteOpenHelper's onCreate callback. onCreate builds each table with raw SQL and inserts one
 * default Setting row built by insertSetting. It then inserts a Chinese and an English copy of a
 * sample case from insertCaseCN and insertCaseEN, and savePic copies the six images those rows
 * point to from assets into the photo directory. The context kept by the constructors is what
 * those case and image steps use to resolve the photo path and open assets. onUpgrade only prints
 * a message.
 */
package com.lorbevo.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Schema version used by the two- and three-argument constructors, and written by onCreate
	 * into the database's user version.
	 */
	private static final int VERSION = 1;
	/**
	 * Kept for insertCaseCN, insertCaseEN and savePic, which all resolve the photo directory
	 * through it; savePic also opens the assets with it.
	 */
	Context context;
	/**
	 * Asset file names of the sample case images; the copies in the photo directory use the same
	 * names. Index 0 becomes the case's head image and indices 1 to 5 its image list.
	 */
	private final String picId[] = new String[] { "case_001.png",
			"case_002.png", "case_003.png", "case_004.png", "case_005.jpg",
			"case_006.jpg" };

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Passes a null cursor factory, so queries use the default cursors.
	 */
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
		this.context = context;
	}

	/**
	 * Uses VERSION, 1, as the schema version.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String table = "create table `ProductTemplate`(`productID` integer primary key autoincrement, `productMode` int, `imageName` text, `productName` text, `lastUpdate` date)";
		db.execSQL(table);
		String parttable = "create table `PartTemplate`(`partID` integer primary key autoincrement,"
				+ "`productID` int," + "`imageName` text,"
				+ "`partName` text);";
		db.execSQL(parttable);
		String setttable = "create table `Setting`(`settingID` integer primary key autoincrement,"
				+

				"`partID` int,"
				+ "`productID` int,"
				+ "`minTemp` float,"
				+ "`maxTemp` float,"
				+ "`emissivity` float,"
				+ "`autoEmissivity` boolean,"
				+ "`alarm` boolean,"
				+ "`timer` boolean,"
				+ "`voice` boolean,"
				+ "`duration` int,"
				+ "`voiceType` int,"
				+ "`sampleRate` int, " + "`lengthTime` int" + ");";
		db.execSQL(setttable);
		// Seeds exactly one settings row; as the first row of a freshly created table it gets
		// settingID 1.
		ContentValues cv = insertSetting();
		db.insert("Setting", null, cv);

		/**
		 * 数据采集表
		 */
		String dataTable = "create table `DetailData`(`dataID` integer primary key autoincrement,"
				+ "`value` float,"
				+ "`testDate` date,"
				+ "`quickRecordID` int,"
				+ "`partRecordID` int," + "`productID` int);";
		db.execSQL(dataTable);

		/**
		 * 基本模式表
		 */
		String quickRecord = "create table `QuickRecord`(`QuickRecordID` integer primary key autoincrement,"
				+ "`image` BLOB,"
				+ "`recordName` text,"
				+ "`testDate` date,"
				+ "`maxTemp` float,"
				+ "`minTemp` float,"
				+ "`meanTemp` float,"
				+ "`diffTemp` float);";
		db.execSQL(quickRecord);

		/**
		 * 部件模式表
		 */
		String partRecord = "create table `PartRecord`(`recordID` integer primary key autoincrement,"
				+ "`productId` int, "
				+ "`partId` int, "
				+ "`productName` text,"
				+ "`scence` int,"
				+ "`image` BLOB,"
				+ "`recordName` text,"
				+ "`testDate` date,"
				+ "`maxTemp` float,"
				+ "`minTemp` float,"
				+ "`meanTemp` float,"
				+ "`diffTemp` float,"
				+ "`passRate` float);";
		db.execSQL(partRecord);

		/**
		 * 案例表
		 */
		String CaseTable = "create table `CaseTable`(`caseID` integer primary key autoincrement,"
				+ "`category` text,"
				+ "`cName` text,"
				+ "`cTime` text,"
				+ "`cHeadImage` text,"
				+ "`cImages` text,"
				+ "`cDescription` text,"
				+ "`cNote` text,"
				+ "`cLocal` text);";
		db.execSQL(CaseTable);
		// Case rows are inserted before savePic copies the files they reference, so if copying
		// fails the rows still name paths that may not exist. Any IOException here is only
		// printed, and onCreate goes on to create the remaining tables, so the schema is complete
		// even when seeding fails.
		try {
			ContentValues cv_cn = insertCaseCN();
			ContentValues cv_en = insertCaseEN();
			db.insert("CaseTable", null, cv_cn);
			db.insert("CaseTable", null, cv_en);
			savePic();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/**
		 * 基本版数据表
		 */
		String DataDetail = "create table `DataDetail`(`detailID` integer primary key autoincrement,"
				+ "`recordID` int,"
				+ "`partID` int,"
				+ "`value` double,"
				+ "`mDate` date\t,"
				+ "`defective` boolean);";
		db.execSQL(DataDetail);

		/**
		 * 记录表
		 */
		String Record = "create table `Record`(`recordID` integer primary key autoincrement,"
				+ "`recordName` text,"
				+ "`imageName` text,"
				+ "`scene` int,"
				+ "`mDate` date,"
				+ "`maxValue` double, "
				+ "`minValue` double, "
				+ "`recordType` int);";
		db.execSQL(Record);

		/**
		 * 记录部件表
		 */
		String RecordPart = "create table `RecordPart`(`partID` integer primary key autoincrement,"
				+ "`recordID` int,"
				+ "`partName` text,"
				+ "`productName` text,"
				+ "`sMax` double,"
				+ "`sMin` double, "
				+ "`sEmissivity` double, "
				+ "`sampleRate` int, "
				+ "`lengthTime` int);";
		db.execSQL(RecordPart);
		// Sets the user version to VERSION even when the constructor was given a different
		// version.
		db.setVersion(VERSION);

		System.out.println("create a database");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int ii) {
		System.out.println("upgrade a database");
	}

	/**
	 * Removes the database file named temperature.db through the passed context, whatever name
	 * this helper was built with.
	 */
	public void deleteSQl(Context context) {
		context.deleteDatabase("temperature.db");
	}

	// setting初始化数据
	public ContentValues insertSetting() {
		Setting setting = new Setting();
		ContentValues cv = new ContentValues();
		setting.setDuration(10);
		setting.setVoiceType(1);
		setting.setMaxTemp(100); // 阈值范围为 10-100
		setting.setMinTemp(10);
		setting.setSampleRate(1);
		setting.setLengthTime(10);
		setting.setVoice(false);
		setting.setAlarm(false);
		setting.setTimer(false);
		setting.setUnit(true);

		cv.put("duration", setting.getDuration());
		cv.put("voiceType", setting.getVoiceType());
		cv.put("minTemp", setting.getMinTemp());
		cv.put("maxTemp", setting.getMaxTemp());
		cv.put("voice", setting.isVoice());
		cv.put("alarm", setting.isAlarm());
		cv.put("timer", setting.isTimer());
		cv.put("sampleRate", setting.getSampleRate());
		cv.put("lengthTime", setting.getLengthTime());
		return cv;
	}

	// 案例库初始化数据(中文)
	public ContentValues insertCaseCN() throws IOException {
		Case caseItem = new Case();
		ContentValues cv = new ContentValues();
		// 初始化案例详情

		caseItem.setcName("CA7180A2E");
		caseItem.setCategory("红旗");
		caseItem.setcDescription("一辆红旗CA7180A2E型轿车，底盘号为LF－PH4ABA71900941，行驶里程14万km。怠速时发动机发抖，打开A/C开关怠速从830r/min下降至400r/min。行驶中各档均有耸车现象，松开油门挫车现象较为严重。急加速时有轻微的回火、放炮现象。用红外线测试仪测试各缸的工作温度：1缸为210℃，2缸为220℃，3缸为180℃，唯独4缸为108℃。测试结果4缸温度比其它缸温度低100℃左右，初步认定为4缸机械故障。拆下缸盖发现，发动机4缸进气门严重积炭，有轻微烧灼痕迹，造成气门关闭不严，3缸积炭也较为严重。更换进排气门后故障排除。 ");
		caseItem.setcNote("使用测温仪测试各缸的工作温度，如果某缸工作温度比其它缸低(高)出100℃，就说明该缸一定有问题。 ");

		StringBuffer picpath = new StringBuffer();
		String headPicPath = new String();
		// Splits picId into one head path and a comma-joined list of the rest. With photo path /p,
		// cHeadImage is /p/case_001.png and cImages is
		// /p/case_002.png,/p/case_003.png,/p/case_004.png,/p/case_005.jpg,/p/case_006.jpg, ending
		// in a trailing comma.
		for (int i = 0; i < picId.length; i++) {
			if (i == 0) {
				headPicPath = PhotoUtil.getPhotoPath(context) + "/"
						+ this.picId[i];
			} else {
				picpath.append(PhotoUtil.getPhotoPath(context) + "/"
						+ this.picId[i] + ",");
			}

		}
		caseItem.setcImages(picpath.toString());
		caseItem.setimgHead(headPicPath);
		caseItem.setcTime(AndroidUtil.getDateTimeFormat(new Date()));
		cv.put("cName", caseItem.getcName());
		cv.put("category", caseItem.getCategory());
		cv.put("cImages", caseItem.getcImages());
		cv.put("cHeadImage", caseItem.getimgHead());
		cv.put("cTime", caseItem.getcTime());
		cv.put("cDescription", caseItem.getcDescription());
		cv.put("cNote", caseItem.getcNote());
		cv.put("cLocal","zh-hans");
		return cv;
	}

	// 案例库初始化数据(英文)
	public ContentValues insertCaseEN() throws IOException {
		Case caseItem = new Case();
		ContentValues cv = new ContentValues();
		// 初始化案例详情
		caseItem.setcName("CA7180A2E");
		caseItem.setCategory("Hongqi");
		caseItem.setcDescription("A Hongqi CA7180A2E car, chassis number LF-PH4ABA71900941, mileage 140,000km. The engine shakes when idling, the idle speed decrease from 830r/min to 400r/min while turn on the A/C switch. There is a slight blasting phenomenon when quick accelerating. Using the thermometer to operate the temperature of each cylinder: 210℃ for cylinder 1， 220℃ for cylinder 2， 180℃ for cylinder 3，but 108℃ for cylinder 4. Test results show that the temperature of cylinder 4 is lower than other cylinders about 100℃, so cylinder 4 is initially identified as mechanical failure. Remove the cylinder head, found that the intake valve of cylinder 4 is seriously covered with coke, and had slight burn marks, which cause the valve can’t close strictly, and the intake valve of cylinder 3 is also covered with coke. Problem solved after the intake and exhaust valves is replaced.");
		caseItem.setcNote("Using the thermometer to operate the temperature of each cylinder, if the temperature of one cylinder is lower(higher) than other cylinders, the cylinder must have problem.");

		StringBuffer picpath = new StringBuffer();
		String headPicPath = new String();
		for (int i = 0; i < picId.length; i++) {
			if (i == 0) {
				headPicPath = PhotoUtil.getPhotoPath(context) + "/"
						+ this.picId[i];
			} else {
				picpath.append(PhotoUtil.getPhotoPath(context) + "/"
						+ this.picId[i] + ",");
			}

		}
		caseItem.setcImages(picpath.toString());
		caseItem.setimgHead(headPicPath);
		caseItem.setcTime(AndroidUtil.getDateTimeFormat(new Date()));
		cv.put("cName", caseItem.getcName());
		cv.put("category", caseItem.getCategory());
		cv.put("cImages", caseItem.getcImages());
		cv.put("cHeadImage", caseItem.getimgHead());
		cv.put("cTime", caseItem.getcTime());
		cv.put("cDescription", caseItem.getcDescription());
		cv.put("cNote", caseItem.getcNote());
		cv.put("cLocal","en");
		return cv;
	}

	// 将assets中的案例图片复制到图片目录
	private void savePic() throws IOException {
		for (int i = 0; i < picId.length; i++) {
			String LogoFilePath = new String(PhotoUtil.getPhotoPath(context)
					+ "/" + this.picId[i]);
			InputStream is = context.getResources().getAssets()
					.open(picId[i]);
			FileOutputStream fos = new FileOutputStream(LogoFilePath);
			try {
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = is.read(buf)) > 0)
					fos.write(buf, 0, len);
			} catch (Exception e) {

			}
			fos.close();
			is.close();
		}

	}

}
