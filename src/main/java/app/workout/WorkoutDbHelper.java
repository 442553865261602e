/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper: a new file
 * gets every table from onCreate in one pass, while an existing file is brought forward from its
 * stored version by onUpgrade's chain of steps. Both paths must end in the same schema, so each
 * new table or column needs a matching change in both methods. Callers set the public uuidPrefix
 * and context fields directly, since the constructor does not.
 */
package app.workout;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.log.LocalDataStore;

public final class WorkoutDbHelper extends SQLiteOpenHelper
{
	/**
	 * Used only to show onCreate's error toast.
	 */
	public Context context;
	/**
	 * Prefix for the uuid and syncuuid values seeded during upgrade; it must be set before the
	 * database is first opened, since SQLiteOpenHelper runs onUpgrade then. Null or empty skips
	 * the seeding.
	 */
	public String uuidPrefix;

	/**
	 * Runs only for a database with no stored version and builds the latest schema directly; none
	 * of the upgrade steps ever run on it.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
		// A single try covers every statement, so the first failure skips all the rest, indexes
		// included.
		try
		{
			// This column list already holds every workout column the upgrade steps add, from goal
			// through ele_threshold_descent.
			db.execSQL("CREATE TABLE workout (_id INTEGER PRIMARY KEY AUTOINCREMENT,gps INTEGER,hr INTEGER,segments INTEGER,haswebaltitude INTEGER,thumb BLOB,filename TEXT,status INTEGER,"
					+ "title TEXT,note TEXT,type INTEGER,sport INTEGER,weather INTEGER,hastemperature INTEGER,temperature REAL,wind REAL,winddirection REAL,humidity INTEGER,rating INTEGER,minlat REAL,"
					+ "maxlat REAL,minlon REAL,maxlon REAL,startlat REAL,startlon REAL,endlat REAL,endlon REAL,totdist REAL,totdistflat REAL,distflat REAL,distclimbing REAL,distdescent REAL,"
					+ "distsegments REAL,starttime INTEGER,endtime INTEGER,overallduration INTEGER,durationclimbing INTEGER,durationdescent INTEGER,durationflat INTEGER,segmentsduration INTEGER,"
					+ "minele REAL,maxele REAL,toteleclimbing REAL,toteledescent REAL,startele REAL,endele REAL,meanele REAL,maxv REAL,evrv REAL,meanvclimbing REAL,meanvdescent REAL,fitness INTEGER,"
					+ "minhr INTEGER,maxhr INTEGER,evrhr REAL,hasenergy INTEGER,energy INTEGER,steps INTEGER,goal BLOB,elevationstatus INTEGER,workoutversion INTEGER,deleted INTEGER,uuid TEXT,"
					+ "appversioncode INTEGER,hashrtimeoutdetection INTEGER,insync INTEGER,aktsegmentstarttime INTEGER,lastsegmentduration INTEGER,dateoffset INTEGER,"
					+ "tzo INTEGER,gpsratedisplayon INTEGER,gpsratedisplayoff INTEGER,hastzo INTEGER,hasautopause INTEGER,"
					+ "goal_uuid TEXT,goal_data TEXT,goal_type INTEGER,ele_threshold INTEGER,ele_threshold_lasttaken REAL,ele_threshold_climbing REAL,ele_threshold_descent REAL);");
			db.execSQL("CREATE TABLE views (_id INTEGER PRIMARY KEY AUTOINCREMENT,viewid INTEGER,bindingnr INTEGER);");
			// These column names are the ones DatapointColumns looks up; renaming one leaves its
			// index at -1.
			db.execSQL("CREATE TABLE datapoints (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,heartrate INTEGER,duration INTEGER,distance FLOAT,segment INTEGER);");
			// These column names are the ones WaypointColumns looks up; renaming one leaves its
			// index at -1.
			db.execSQL("CREATE TABLE waypoints (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,lat INTEGER,lon INTEGER,altitude FLOAT,webaltitude FLOAT,duration INTEGER,distance FLOAT,segment INTEGER,speed FLOAT,typenumber INTEGER,accuracy FLOAT,bearing FLOAT,gpstime INTEGER,haswebaltitude INTEGER,gpsaltitude FLOAT);");
			db.execSQL("CREATE TABLE marker (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,markertype INTEGER,lat INTEGER,lon INTEGER,altitude FLOAT,unit INTEGER,durationwithpause INTEGER,distancewithpause FLOAT,duration INTEGER,distance FLOAT,segment INTEGER,durationtoprev INTEGER,distancetoprev FLOAT,idprevious INTEGER,speed FLOAT,pace FLOAT,climbing FLOAT,descent FLOAT,steps FLOAT);");
			db.execSQL("CREATE TABLE goal (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid INTEGER,xml TEXT,title TEXT,image BLOB,type INTEGER,instdate INTEGER,goal BLOB,version INTEGER,deleted INTEGER,syncuuid TEXT,appversioncode INTEGER,insync INTEGER,plan_uuid TEXT,exebegindatestring TEXT,exeenddatestring TEXT);");
			// The version, deleted, appversioncode and insync columns here are the ones onUpgrade
			// adds to older copies of this table.
			db.execSQL("CREATE TABLE zalretec (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,category INTEGER,waist REAL,neck REAL,hip REAL,height REAL,weight REAL,thigh REAL,biceps REAL,adipose REAL,age INTEGER,bmi REAL,gender INTEGER,diastolic REAL,systolic REAL,heartrate INTEGER,so2 REAL,provider TEXT,providerid INTEGER,lastupdatedate INTEGER,version INTEGER,deleted INTEGER,appversioncode INTEGER,insync INTEGER);");		
			db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,lat FLOAT,lon FLOAT,altitude FLOAT,duration INTEGER,distance FLOAT,segment INTEGER,filename TEXT,valid INTEGER,timestamp INTEGER);");		
			db.execSQL("CREATE TABLE preferences (key TEXT PRIMARY KEY NOT NULL UNIQUE,value TEXT,type INTEGER);");
			db.execSQL("CREATE TABLE globalgoal (_id INTEGER PRIMARY KEY AUTOINCREMENT,position INTEGER,json TEXT,version INTEGER,type INTEGER,deleted INTEGER,reached INTEGER);");		
			db.execSQL("CREATE TABLE badges (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,dateoffset INTEGER,json TEXT,version INTEGER,type INTEGER,deleted INTEGER,goalhash TEXT,periodhash TEXT,uuid TEXT );");		
			db.execSQL("CREATE TABLE purchases (token TEXT PRIMARY KEY,sku TEXT,purchase TEXT,verified INTEGER,purchase_time INTEGER,release_time INTEGER,update_time INTEGER,sync_time INTEGER);");	
			db.execSQL("CREATE TABLE equipment (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,image BLOB,type TEXT,brand TEXT,model TEXT,inuse INTEGER,additional REAL,notify REAL,status INTEGER,version INTEGER, uuid TEXT, retireddate INTEGER, notificationdate INTEGER );");		
			db.execSQL("CREATE TABLE equipment_workout (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid_workout TEXT,uuid_equipment TEXT);");		
			db.execSQL("CREATE TABLE adds (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,type INTEGER,initial_date INTEGER,last_change_date INTEGER,active INTEGER,bitmap BLOB,button_text TEXT,button_link TEXT,views INTEGER,clicks INTEGER,data TEXT,language TEXT,canceled INTEGER,from_date INTEGER,to_date INTEGER,sport_category INTEGER,gps_errors INTEGER,kill_errors INTEGER,bt_sensor INTEGER,nr_outd_workouts INTEGER,nr_indo_workouts INTEGER,active_subscription INTEGER,position INTEGER,cancelable INTEGER);");			
			db.execSQL("CREATE TABLE plans (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,add_uuid TEXT,premium INTEGER,start_date INTEGER,last_change_date INTEGER,status INTEGER,bitmap BLOB,result TEXT);");
			db.execSQL("CREATE TABLE keyvalue (key TEXT PRIMARY KEY NOT NULL UNIQUE,value TEXT,type INTEGER);");
			db.execSQL("CREATE TABLE equipment_sport (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid_equipment TEXT,sport INTEGER );");
			// Indexes on workoutid back lookups such as RowIterator's workoutid=? selection.
			db.execSQL("CREATE INDEX waypoints_index ON waypoints (workoutid);");
			db.execSQL("CREATE INDEX datapoints_index ON datapoints (workoutid);");
			db.execSQL("CREATE INDEX marker_index ON datapoints (workoutid);");
		}
		catch(SQLException sqlerr)
		{
			// The toast appears only when the exception carries a message; otherwise the failure
			// passes silently.
			if(sqlerr.getMessage()!=null)
			{
				String errorMsg="DB initialisation error occured: "+sqlerr.getMessage();
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each block tests oldVersion<=N rather than equality, so a database several versions behind
	 * runs every later block in order. Example: oldVersion 17 runs the 17, 18 and 19 blocks and
	 * ends at the newest schema. newVersion is never read.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
        {			
    		// The goal table is created here with its full later column list, which is why the
    		// later ALTERs on goal are guarded by oldVersion>2.
    		if(oldVersion<=2) //upgrade version 2 to version 3
    		{
    			db.execSQL("CREATE TABLE goal (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid INTEGER,xml TEXT,title TEXT,image BLOB,type INTEGER,instdate INTEGER,goal BLOB,version INTEGER,deleted INTEGER,syncuuid TEXT,appversioncode INTEGER,insync INTEGER,plan_uuid TEXT,exebegindatestring TEXT,exeenddatestring TEXT);");
    			db.execSQL("ALTER TABLE workout ADD goal BLOB");
    		}
    		if(oldVersion<=3) //upgrade version 3 to version 4
    		{
    			// Created with all its later columns, so the version 8 and 9 steps skip their
    			// ALTERs when oldVersion<=3.
    			db.execSQL("CREATE TABLE zalretec (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,category INTEGER,waist REAL,neck REAL,hip REAL,height REAL,weight REAL,thigh REAL,biceps REAL,adipose REAL,age INTEGER,bmi REAL,gender INTEGER,diastolic REAL,systolic REAL,heartrate INTEGER,so2 REAL,provider TEXT,providerid INTEGER,lastupdatedate INTEGER,version INTEGER,deleted INTEGER,appversioncode INTEGER,insync INTEGER);");		
    		}
    		if(oldVersion<=4) //upgrade version 4 to version 5
    		{
    			db.execSQL("ALTER TABLE waypoints ADD haswebaltitude INTEGER");
    			db.execSQL("ALTER TABLE waypoints ADD gpsaltitude FLOAT");
    		}
    		if(oldVersion<=5) //upgrade version 5 to version 6
    		{
    			db.execSQL("ALTER TABLE workout ADD elevationstatus INTEGER");
    		}
    		if(oldVersion<=6) //upgrade version 6 to version 7
    		{
    			db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,lat FLOAT,lon FLOAT,altitude FLOAT,duration INTEGER,distance FLOAT,segment INTEGER,filename TEXT,valid INTEGER,timestamp INTEGER);");
    		}    		
    		if(oldVersion<=7) //upgrade version 7 to version 8..
    		{
    			// The columns must exist before the UPDATEs below fill them.
    			db.execSQL("ALTER TABLE workout ADD workoutversion INTEGER");
    			db.execSQL("ALTER TABLE workout ADD deleted INTEGER");
    			db.execSQL("ALTER TABLE workout ADD uuid TEXT");
    			db.execSQL("ALTER TABLE workout ADD appversioncode INTEGER");
    			// Each existing workout takes its start time as its version.
    			db.execSQL("UPDATE workout SET workoutversion=starttime");
    			// Existing rows are marked not deleted and tagged with a fixed app version code.
    			db.execSQL("UPDATE workout SET deleted='0'");
    			db.execSQL("UPDATE workout SET appversioncode='123'");
    			// Builds ids such as abc_5 from prefix abc and _id 5, binding the prefix as a
    			// parameter; without a prefix, uuid stays NULL.
    			if(uuidPrefix!=null&&!uuidPrefix.isEmpty())db.execSQL("UPDATE workout SET uuid= ?||'_'||_id", new Object[]{uuidPrefix});
    		}	    	
    		if(oldVersion<=8) //upgrade version 8 to version 9..
    		{
    			db.execSQL("ALTER TABLE workout ADD hashrtimeoutdetection INTEGER");
    			// For oldVersion<=3 the table was just created with this column, and adding it a
    			// second time would fail with a duplicate column error.
    			if(oldVersion>3)db.execSQL("ALTER TABLE zalretec ADD version INTEGER");
    			if(oldVersion>3)db.execSQL("ALTER TABLE zalretec ADD deleted INTEGER");
    			if(oldVersion>3)db.execSQL("ALTER TABLE zalretec ADD appversioncode INTEGER");
    			// Runs unguarded; on a freshly created table it simply touches no rows.
    			db.execSQL("UPDATE zalretec SET version=date");
    			db.execSQL("UPDATE zalretec SET deleted='0'");
    			db.execSQL("UPDATE zalretec SET appversioncode='130'");
    			// The same guard applies to goal, which the version 2 step created complete.
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD version INTEGER");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD deleted INTEGER");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD syncuuid TEXT");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD appversioncode INTEGER");
    			// Every goal row gets the single value LocalDataStore reports at upgrade time,
    			// spliced into the SQL text.
    			db.execSQL("UPDATE goal SET version="+LocalDataStore.getInstance2().getCurrentVersion());
    			db.execSQL("UPDATE goal SET deleted='0'");
    			db.execSQL("UPDATE goal SET appversioncode='130'");
    			// Uses the same prefix_id scheme as the workout uuid.
    			if(uuidPrefix!=null&&!uuidPrefix.isEmpty())db.execSQL("UPDATE goal SET syncuuid= ?||'_'||_id", new Object[]{uuidPrefix});    			
    		}    	
     		if(oldVersion<=9) //upgrade version 9 to version 10..
    		{
    			db.execSQL("ALTER TABLE workout ADD insync INTEGER");
    			// The guards match the ones in the version 8 step.
    			if(oldVersion>3)db.execSQL("ALTER TABLE zalretec ADD insync INTEGER");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD insync INTEGER");
    		}    	 
    		if(oldVersion<=10) //upgrade version 10 to version 11..
    		{
    			db.execSQL("CREATE TABLE preferences (key TEXT PRIMARY KEY NOT NULL UNIQUE,value TEXT,type INTEGER);");
    		}     		   
     		if(oldVersion<=11) //upgrade version 11 to version 12..
    		{
    			db.execSQL("ALTER TABLE workout ADD aktsegmentstarttime INTEGER");
    			db.execSQL("ALTER TABLE workout ADD lastsegmentduration INTEGER");
    		}  
    		if(oldVersion<=12) //upgrade version 12 to version 13..
    		{
    			db.execSQL("CREATE TABLE globalgoal (_id INTEGER PRIMARY KEY AUTOINCREMENT,position INTEGER,json TEXT,version INTEGER,type INTEGER,deleted INTEGER,reached INTEGER);");		
    			db.execSQL("CREATE TABLE badges (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,dateoffset INTEGER,json TEXT,version INTEGER,type INTEGER,deleted INTEGER,goalhash TEXT,periodhash TEXT,uuid TEXT );");		
    			db.execSQL("ALTER TABLE workout ADD dateoffset INTEGER");
    		}
    		if(oldVersion<=13) //upgrade version 13 to version 14..
    		{
    			db.execSQL("ALTER TABLE workout ADD tzo INTEGER");
    			db.execSQL("ALTER TABLE workout ADD gpsratedisplayon INTEGER");
    			db.execSQL("ALTER TABLE workout ADD gpsratedisplayoff INTEGER");
    		}   
    		if(oldVersion<=14) //upgrade version 14 to version 15..
    		{
    			db.execSQL("ALTER TABLE workout ADD hastzo INTEGER");
    			db.execSQL("ALTER TABLE workout ADD hasautopause INTEGER");
    			db.execSQL("CREATE TABLE purchases (token TEXT PRIMARY KEY,sku TEXT,purchase TEXT,verified INTEGER,purchase_time INTEGER,release_time INTEGER,update_time INTEGER,sync_time INTEGER);");	
    		}   
    		if(oldVersion<=15) //upgrade version 15 to version 16..
    		{
    			db.execSQL("CREATE TABLE equipment (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,image BLOB,type TEXT,brand TEXT,model TEXT,inuse INTEGER,additional REAL,notify REAL,status INTEGER,version INTEGER, uuid TEXT, retireddate INTEGER, notificationdate INTEGER );");		
    			db.execSQL("CREATE TABLE equipment_workout (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid_workout TEXT,uuid_equipment TEXT);");		
    		}   
    		if(oldVersion<=16) //upgrade version 16 to version 17..
    		{
    			db.execSQL("CREATE TABLE adds (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,type INTEGER,initial_date INTEGER,last_change_date INTEGER,active INTEGER,bitmap BLOB,button_text TEXT,button_link TEXT,views INTEGER,clicks INTEGER,data TEXT,language TEXT,canceled INTEGER,from_date INTEGER,to_date INTEGER,sport_category INTEGER,gps_errors INTEGER,kill_errors INTEGER,bt_sensor INTEGER,nr_outd_workouts INTEGER,nr_indo_workouts INTEGER,active_subscription INTEGER,position INTEGER,cancelable INTEGER);");			
    			// When the version 2 step created goal, these columns already exist, so they are
    			// added only to older goal tables.
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD plan_uuid TEXT");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD exebegindatestring TEXT");
    			if(oldVersion>2)db.execSQL("ALTER TABLE goal ADD exeenddatestring TEXT");
    			db.execSQL("CREATE TABLE plans (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,add_uuid TEXT,premium INTEGER,start_date INTEGER,last_change_date INTEGER,status INTEGER,bitmap BLOB,result TEXT);");
    			db.execSQL("ALTER TABLE workout ADD goal_uuid TEXT");
    			db.execSQL("ALTER TABLE workout ADD goal_data TEXT");
    			db.execSQL("ALTER TABLE workout ADD goal_type INTEGER");
    		}   
    		if(oldVersion<=17) //upgrade version 17 to version 18..
    		{
    			db.execSQL("CREATE TABLE keyvalue (key TEXT PRIMARY KEY NOT NULL UNIQUE,value TEXT,type INTEGER);");
    		}   
    		if(oldVersion<=18) //upgrade version 18 to version 19..
    		{
    			db.execSQL("CREATE TABLE equipment_sport (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid_equipment TEXT,sport INTEGER );");			
    		}    
    		if(oldVersion<=19) //upgrade version 19 to version 20..
    		{
    			// The thresholds start from each workout's existing climbing and descent totals,
    			// so upgraded workouts keep their figures, and ele_threshold starts at 0; the
    			// UPDATEs must follow these ALTERs.
    			db.execSQL("ALTER TABLE workout ADD ele_threshold INTEGER");
    			db.execSQL("ALTER TABLE workout ADD ele_threshold_lasttaken REAL");
    			db.execSQL("ALTER TABLE workout ADD ele_threshold_climbing REAL");
    			db.execSQL("ALTER TABLE workout ADD ele_threshold_descent REAL");
    			db.execSQL("UPDATE workout SET ele_threshold_descent = toteledescent");
    			db.execSQL("UPDATE workout SET ele_threshold_climbing = toteleclimbing");
    			db.execSQL("UPDATE workout SET ele_threshold = 0");
    		}  
        }
	}

	/**
	 * version is the schema version SQLiteOpenHelper compares with the stored one to choose
	 * onCreate or onUpgrade; onUpgrade's last step handles oldVersion 19.
	 */
	public WorkoutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
	}
}
