/*
 * Serves the app's SQLite data (workouts with their waypoints, datapoints and markers, plus goals,
 * photos, equipment, plans, preferences and key-value rows) to content-resolver clients. Each
 * request URI is mapped to an integer code by one static UriMatcher, and query, insert, update,
 * delete, getType and openFile each switch on that code. onCreate opens the single shared database
 * handle that every other method uses, and shutdown closes it. Ordinary URIs wrap their statement
 * in their own transaction and post change notifications. The batch URIs run bare so that
 * applyBatch can wrap a whole list of operations in one outer transaction, and bulkInsert likewise
 * wraps repeated insertRecord calls in one transaction.
 */
package com.jalsarix.db;

import app.workout.WorkoutDbHelper;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivatec.R;

import storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MatDbProvider extends ContentProvider
{
 /**
  * The one handle shared by every method: set in onCreate, left null when opening fails, and
  * closed in shutdown. No method checks it for null, so all of them require onCreate to have
  * returned true.
  */
 public SQLiteDatabase database;

 public static final Uri contentUri            = Uri.parse("content://com.mivatec.ae.provider");
 /**
  * Alias of contentUri, the bare authority root. The matcher registers no pattern for it, so
  * query, update and delete throw for it and insert returns null.
  */
 public static final Uri CONTENT_URI           = contentUri;
 public static final Uri completeUri           = Uri.parse("content://com.mivatec.ae.provider/complete/#");
 /**
  * Matched by complete/#; delete reads the row id for it from path segment 1, not segment 2.
  */
 private static final int completeId           = 21;

 public static final Uri workoutUri            = Uri.parse("content://com.mivatec.ae.provider/workout");
 private static final int workout              = 1;
 /**
  * The int constants are both the matcher's return values and the switch labels in every method.
  * They must stay distinct from one another and from UriMatcher.NO_MATCH, which is -1; that is why
  * 0 can serve as a code here.
  */
 private static final int workoutId            = 0;

 public static final Uri workoutHeaderUri      = Uri.parse("content://com.mivatec.ae.provider/workout/header");
 private static final int workoutHeader        = 2;
 public static final Uri workoutHeaderIdUri    = Uri.parse("content://com.mivatec.ae.provider/workout/header/#");
 private static final int workoutHeaderId      = 3;

 public static final Uri workoutGroupsUri      = Uri.parse("content://com.mivatec.ae.provider/workout/groups");
 private static final int workoutGroups        = 4;

 public static final Uri workoutChildrenUri    = Uri.parse("content://com.mivatec.ae.provider/workout/children");
 private static final int workoutChildren      = 5;

 public static final Uri sportsReportUri       = Uri.parse("content://com.mivatec.ae.provider/report/sports");
 private static final int sportsReport         = 6;

 public static final Uri statisticsReportUri   = Uri.parse("content://com.mivatec.ae.provider/report/statistics");
 private static final int statisticsReport     = 7;

 public static final Uri datapointsUri         = Uri.parse("content://com.mivatec.ae.provider/workout/datapoints");
 private static final int datapoints           = 8;

 public static final Uri waypointsUri          = Uri.parse("content://com.mivatec.ae.provider/workout/waypoints");
 private static final int waypoints            = 9;

 public static final Uri recordingUri          = Uri.parse("content://com.mivatec.ae.provider/workout/recording/#");
 private static final int recording            = 10;

 public static final Uri markerUri             = Uri.parse("content://com.mivatec.ae.provider/workout/marker");
 private static final int marker               = 11;

 /**
  * No named code exists for this URI; its code 12 is written as a literal both in the matcher and
  * in query.
  */
 public static final Uri listPositionUri       = Uri.parse("content://com.mivatec.ae.provider/workout/listposition");

 public static final Uri goalInstalledUri      = Uri.parse("content://com.mivatec.ae.provider/goal/installed");
 private static final int goalInstalled        = 13;

 public static final Uri goalInstalledItemUri  = Uri.parse("content://com.mivatec.ae.provider/goal/installed/item");
 /**
  * Alias of goalInstalledItemUri, so it reaches the same goal cases.
  */
 public static final Uri itemsUri              = goalInstalledItemUri;
 private static final int goalInstalledItem    = 14;

 public static final Uri zalretecUri        = Uri.parse("content://com.mivatec.ae.provider/zalretec");
 // the zalretec query runs its selection as raw SQL
 public static final Uri rawQueryUri        = zalretecUri;
 private static final int zalretec          = 15;

 public static final Uri zalretecItemUri    = Uri.parse("content://com.mivatec.ae.provider/zalretec/item");
 private static final int zalretecItem      = 16;

 public static final Uri workoutListUri        = Uri.parse("content://com.mivatec.ae.provider/workout/workoutlist");
 private static final int workoutList          = 17;

 public static final Uri photosUri             = Uri.parse("content://com.mivatec.ae.provider/photos");
 private static final int photos               = 18;

 public static final Uri photosIdUri           = Uri.parse("content://com.mivatec.ae.provider/photos/#");
 private static final int photosId             = 19;

 public static final Uri repairUuidsUri        = Uri.parse("content://com.mivatec.ae.provider/repairuuids");
 private static final int repairUuids          = 20;

 public static final Uri periodUri             = Uri.parse("content://com.mivatec.ae.provider/workout/periods");
 private static final int period               = 22;

 public static final Uri workoutSubListUri     = Uri.parse("content://com.mivatec.ae.provider/workout/workoutsublist");
 private static final int workoutSubList       = 23;

 public static final Uri workoutHeaderListUri  = Uri.parse("content://com.mivatec.ae.provider/workout/workoutlist");
 private static final int workoutHeaderList    = 24;

 public static final Uri sharedPreferencesUri  = Uri.parse("content://com.mivatec.ae.provider/sharedpreferences");
 private static final int sharedPreferences    = 25;

 public static final Uri statisticsUri         = Uri.parse("content://com.mivatec.ae.provider/workout/statistics");
 private static final int statistics           = 26;

 public static final Uri instIdListUri         = Uri.parse("content://com.mivatec.ae.provider/workout/instidlist");
 private static final int instIdList           = 27;

 public static final Uri globalGoalsUri        = Uri.parse("content://com.mivatec.ae.provider/globalgoals");
 private static final int globalGoals          = 28;

 public static final Uri globalGoalsItemUri    = Uri.parse("content://com.mivatec.ae.provider/globalgoals/item");
 private static final int globalGoalsItem      = 29;

 public static final Uri badgesUri             = Uri.parse("content://com.mivatec.ae.provider/badges");
 private static final int badges               = 30;

 public static final Uri badgesItemUri         = Uri.parse("content://com.mivatec.ae.provider/badges/item");
 private static final int badgesItem           = 31;

 public static final Uri purchasesUri          = Uri.parse("content://com.mivatec.ae.provider/purchases");
 private static final int purchases            = 32;

 public static final Uri equipmentUri          = Uri.parse("content://com.mivatec.ae.provider/equipment");
 private static final int equipment            = 33;

 public static final Uri equipmentStatisticsUri= Uri.parse("content://com.mivatec.ae.provider/equipment/itemstatistics");
 private static final int equipmentItemStatistics = 34;

 public static final Uri equipmentItemUri      = Uri.parse("content://com.mivatec.ae.provider/equipment/item");
 private static final int equipmentItem        = 35;

 public static final Uri workoutHeaderEquipmentUri      = Uri.parse("content://com.mivatec.ae.provider/workout/header/equipment/#");
 private static final int workoutHeaderEquipment        = 36;

 public static final Uri equipmentItemWorkoutUri      = Uri.parse("content://com.mivatec.ae.provider/equipment/item/workout");
 private static final int equipmentItemWorkout        = 37;

 public static final Uri equipmentWorkoutUri      = Uri.parse("content://com.mivatec.ae.provider/equipment_workout");
 private static final int equipmentWorkout        = 38;

 public static final Uri equipmentNotificationUri      = Uri.parse("content://com.mivatec.ae.provider/equipment/notification");
 private static final int equipmentNotification        = 39;

 public static final Uri addsUri      = Uri.parse("content://com.mivatec.ae.provider/adds");
 private static final int adds        = 40;

 public static final Uri plansUri      = Uri.parse("content://com.mivatec.ae.provider/plans");
 private static final int plans        = 41;

 public static final Uri plansItemUri      = Uri.parse("content://com.mivatec.ae.provider/plans/item");
 private static final int plansItem        = 42;

 public static final Uri keyValueUri      = Uri.parse("content://com.mivatec.ae.provider/keyvalue");
 private static final int keyValue        = 43;

 public static final Uri equipmentSportUri      = Uri.parse("content://com.mivatec.ae.provider/equipment_sport");
 private static final int equipmentSport        = 44;

 public static final Uri equipmentSportJoinUri      = Uri.parse("content://com.mivatec.ae.provider/equipment_sport_join");
 private static final int equipmentSportJoin        = 45;

 public static final Uri workoutBatchUri            = Uri.parse("content://com.mivatec.ae.provider/workout/batch");
 private static final int workoutBatch              = 46;

 public static final Uri workoutBatchUuidUri        = Uri.parse("content://com.mivatec.ae.provider/workout/batch/uuid");
 private static final int workoutBatchUuid          = 50;

 public static final Uri workoutBatchDatapointsUri  = Uri.parse("content://com.mivatec.ae.provider/workout/batch/datapoints");
 private static final int workoutBatchDatapoints    = 47;

 public static final Uri workoutBatchWaypointUri      = Uri.parse("content://com.mivatec.ae.provider/workout/batch/waypoint");
 private static final int workoutBatchWaypoint        = 48;

 public static final Uri equipmentBatchUri      = Uri.parse("content://com.mivatec.ae.provider/equipment/batch");
 private static final int equipmentBatch        = 49;

 public static final Uri workoutExportStreamUri      = Uri.parse("content://com.mivatec.ae.provider/workout/exportstream");
 private static final int workoutExportStream        = 51;


 /**
  * Shared by all operations; its patterns are filled once in the static block before any call can
  * reach the provider.
  */
 public static final UriMatcher uriMatcher;
 static
 {
  // Patterns are relative to the authority; '#' matches one numeric path segment and every other
  // segment must match literally. For example, workout/header/42 yields workoutHeaderId while
  // workout/header yields workoutHeader; a path that fits no pattern yields NO_MATCH.
  uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout", workout);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/#", workoutId);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/header", workoutHeader);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/header/#", workoutHeaderId);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/datapoints", datapoints);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/waypoints", waypoints);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/groups", workoutGroups);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/children/#", workoutChildren);
  uriMatcher.addURI("com.mivatec.ae.provider", "report/sports", sportsReport);
  uriMatcher.addURI("com.mivatec.ae.provider", "report/statistics", statisticsReport);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/recording/#", recording);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/marker", marker);
  // The literal 12 here is the same value that query switches on for the list-position case.
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/listposition", 12);
  uriMatcher.addURI("com.mivatec.ae.provider", "goal/installed", goalInstalled);
  uriMatcher.addURI("com.mivatec.ae.provider", "goal/installed/item", goalInstalledItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "zalretec", zalretec);
  uriMatcher.addURI("com.mivatec.ae.provider", "zalretec/item/#", zalretecItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/workoutlist", 17);
  uriMatcher.addURI("com.mivatec.ae.provider", "photos", photos);
  uriMatcher.addURI("com.mivatec.ae.provider", "photos/#", photosId);
  uriMatcher.addURI("com.mivatec.ae.provider", "repairuuids", repairUuids);
  uriMatcher.addURI("com.mivatec.ae.provider", "complete/#", completeId);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/periods", period);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/workoutsublist", 23);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/workoutlist", 24);
  uriMatcher.addURI("com.mivatec.ae.provider", "sharedpreferences", 25);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/statistics", statistics);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/instidlist", instIdList);
  uriMatcher.addURI("com.mivatec.ae.provider", "globalgoals", globalGoals);
  uriMatcher.addURI("com.mivatec.ae.provider", "globalgoals/item", globalGoalsItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "badges", badges);
  uriMatcher.addURI("com.mivatec.ae.provider", "badges/item", badgesItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "purchases", purchases);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment", equipment);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment/itemstatistics", equipmentItemStatistics);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment/item", equipmentItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/header/equipment", workoutHeaderEquipment);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment/item/workout", equipmentItemWorkout);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment_workout", equipmentWorkout);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment/notification", equipmentNotification);
  uriMatcher.addURI("com.mivatec.ae.provider", "adds", adds);
  uriMatcher.addURI("com.mivatec.ae.provider", "plans", plans);
  uriMatcher.addURI("com.mivatec.ae.provider", "plans/item", plansItem);
  uriMatcher.addURI("com.mivatec.ae.provider", "keyvalue", keyValue);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment_sport", equipmentSport);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment_sport_join", equipmentSportJoin);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/batch", workoutBatch);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/batch/datapoints", workoutBatchDatapoints);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/batch/waypoint", workoutBatchWaypoint);
  uriMatcher.addURI("com.mivatec.ae.provider", "equipment/batch", equipmentBatch);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/batch/uuid", workoutBatchUuid);
  uriMatcher.addURI("com.mivatec.ae.provider", "workout/exportstream", workoutExportStream);
 }

 /**
  * Inserts every row in one transaction by routing each to insertRecord, which throws on any
  * failed insert or unknown code. Such an exception leaves the loop before
  * setTransactionSuccessful, so endTransaction rolls back every row already written and no
  * notification is sent. On success the loop leaves i equal to len, which is returned, and the URI
  * is notified once.
  */
 @Override
 public int bulkInsert(Uri uri, ContentValues[] cvArray)
 {
  SQLiteDatabase _db = database;

  final int len = cvArray.length;
  int i = 0;

  try
  {
   _db.beginTransaction();
   for(i = 0; i < len; i++)
   {
    ContentValues cv = cvArray[i];

    // A null array entry becomes an empty ContentValues, so the row is still attempted rather than
    // raising a NullPointerException.
    if(cv == null)
    {
     cv = new ContentValues();
    }

    insertRecord(uri, cv);
   }

   _db.setTransactionSuccessful();
  }
  finally
  {
   _db.endTransaction();
  }

  // One notification after the commit instead of one per row; the false argument asks for no
  // network sync.
  getContext().getContentResolver().notifyChange(uri, null, false);

  return i;
 }

 /**
  * Deletes by URI code and returns the row count of the case's main statement; deletions of child
  * rows never add to it. Cases that open a transaction catch SQLException, which ends the
  * transaction unmarked so the statement rolls back, and the method still returns normally. Every
  * matched case ends with a notification on the request URI, and unmatched codes throw
  * IllegalArgumentException.
  */
 @Override
 public int delete(Uri uri, String where, String[] whereArgs)
 {
  int count = 0;

  int uriType = uriMatcher.match(uri);
  SQLiteDatabase _db = database;

  Uri uriWorkoutChildren = MatDbProvider.workoutChildrenUri;
  Uri uriWorkoutGroups = MatDbProvider.workoutGroupsUri;
  Uri zalreTecUri = MatDbProvider.zalretecUri;

  switch (uriType)
  {
   case workoutHeaderId:
   {
    // Segment 2 of workout/header/<id>. The id goes into the SQL text directly, and any caller
    // where clause is appended with AND to all four statements, so it must be valid on workout,
    // waypoints, datapoints and marker alike. Example: .../workout/header/42 with no where gives
    // _id=42 and workoutid=42.
    String id = uri.getPathSegments().get(2);

    // the workout row is only flagged as deleted, its points and markers are removed
    try
    {
     _db.beginTransaction();

     ContentValues cv = new ContentValues();
     cv.put("deleted", 1);

     count = _db.update("workout", cv, "_id=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

     _db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }

    // These child deletes run after the flag update's transaction has ended, each as its own
    // statement, so they commit or fail independently of the flag.
    _db.delete("waypoints", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    _db.delete("datapoints", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    _db.delete("marker", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

    Toast.makeText(getContext(), getContext().getResources().getString(R.string.Workout_deleted), Toast.LENGTH_SHORT).show();

    // The grouped and child list URIs are notified here in addition to the request URI notified at
    // the end of the method.
    getContext().getContentResolver().notifyChange(uriWorkoutGroups, null);
    getContext().getContentResolver().notifyChange(uriWorkoutChildren, null);
    break;
   }

   case datapoints:
   {
    try
    {
     _db.beginTransaction();
     count = _db.delete("datapoints", where, whereArgs);
     _db.setTransactionSuccessful();
    }
    catch(SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case waypoints:
   {
    try
    {
     _db.beginTransaction();
     count = _db.delete("waypoints", where, whereArgs);
     _db.setTransactionSuccessful();
    }
    catch(SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case recording:
   {
    // Unlike the header case, this removes the workout row itself together with its waypoints,
    // datapoints and markers. The id comes from segment 2 of workout/recording/<id>, and no
    // transaction or SQLException catch surrounds the four statements.
    String id = uri.getPathSegments().get(2);

    count = _db.delete("workout", "_id=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    _db.delete("waypoints", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    _db.delete("datapoints", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    _db.delete("marker", "workoutid=" + id + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);
    break;
   }

   // The batch codes run without their own transaction or catch, so a failure propagates to
   // applyBatch, whose outer transaction then rolls back the whole batch.
   case workoutBatchDatapoints:
   {
    count = _db.delete("datapoints", where, whereArgs);
    break;
   }

   case workoutBatchWaypoint:
   {
    count = _db.delete("waypoints", where, whereArgs);
    break;
   }

   case equipmentBatch:
   {
    count = _db.delete("equipment_workout", where, whereArgs);
    break;
   }

   case completeId:
   {
    // Same hard delete as the recording case, but complete/<id> carries the id in segment 1.
    String id = uri.getPathSegments().get(1);

    count = _db.delete("workout", "_id" +
                                               "=" + id +
                                               (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

    _db.delete("waypoints", "workoutid" +
                                         "=" + id +
                                         (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

    _db.delete("datapoints", "workoutid" +
               "=" + id +
               (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

    _db.delete("marker", "workoutid" +
               "=" + id +
               (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), whereArgs);

    getContext().getContentResolver().notifyChange(uriWorkoutGroups, null);
    getContext().getContentResolver().notifyChange(uriWorkoutChildren, null);
    break;
   }

   // count is not assigned in this case or in the two zalretec cases, so delete reports 0 for
   // them.
   case goalInstalledItem:
   {
    _db.delete("goal", where, whereArgs);

    getContext().getContentResolver().notifyChange(goalInstalledUri, null);
    break;
   }

   case zalretec:
   {
    // The caller's where clause is not passed on, so every zalretec row is removed.
    _db.delete("zalretec", null, whereArgs);

    getContext().getContentResolver().notifyChange(zalreTecUri, null);
    break;
   }

   case zalretecItem:
   {
    // The caller's where clause is replaced by an _id match on segment 2 of zalretec/item/<id>.
    String id = uri.getPathSegments().get(2);
    where = "_id=" + id;
    _db.delete("zalretec", where, whereArgs);

    getContext().getContentResolver().notifyChange(zalreTecUri, null);
    break;
   }

   // Both the list URI and the item URI delete by the caller's where clause; the id in a
   // photos/<id> path is not read.
   case photos:
   case photosId:
   {
    count = _db.delete("photos", where, whereArgs);

    getContext().getContentResolver().notifyChange(uri, null);
    break;
   }

   case keyValue:
   {
    try
    {
     _db.beginTransaction();

     count = _db.delete("keyvalue", where, whereArgs);

     _db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }

    break;
   }

    case sharedPreferences:
    {
     try
     {
      _db.beginTransaction();

      count = _db.delete("preferences", where, whereArgs);

      // Preference observers are notified before the commit, and again by the request-URI
      // notification at the end.
      getContext().getContentResolver().notifyChange(sharedPreferencesUri, null);

      _db.setTransactionSuccessful();
     }
     catch (SQLException e)
     {
     }
     finally
     {
      _db.endTransaction();
     }
     break;
    }

    case equipmentWorkout:
    {
     try
     {
      _db.beginTransaction();

      count = _db.delete("equipment_workout", where, whereArgs);

      _db.setTransactionSuccessful();
     }
     catch(SQLException e)
     {
     }
     finally
     {
      _db.endTransaction();
     }
    break;
    }

    case adds:
    {
     try
     {
      _db.beginTransaction();

      count = _db.delete("adds", where, whereArgs);

      _db.setTransactionSuccessful();
     }
     catch(SQLException e)
     {
     }
     finally
     {
      _db.endTransaction();
     }
    break;
    }

    case plans:
    {
     try
     {
      _db.beginTransaction();

      count = _db.delete("plans", where, whereArgs);

      _db.setTransactionSuccessful();
     }
     catch(SQLException e)
     {
     }
     finally
     {
      _db.endTransaction();
     }
     break;
    }

   // Removes workout rows only; child tables are cleared through their own batch URIs.
   case workoutBatch:
   {
    count = _db.delete("workout", where, whereArgs);
    break;
   }

   case equipmentSport:
   {
    try
    {
     _db.beginTransaction();
     count = _db.delete("equipment_sport", where, whereArgs);
     _db.setTransactionSuccessful();
    }
    catch(SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   default:
   {
    throw new IllegalArgumentException("Unknown URI " + uri);
   }
  }

  getContext().getContentResolver().notifyChange(uri, null);

  return count;
 }

 /**
  * Returns a MIME type per code: item types for workout/#, workout/header/# and complete/#, and
  * dir types for list URIs. Codes without a case, including workout and every batch code, fall to
  * the default and throw.
  */
 @Override
 public String getType(Uri uri)
 {
  int uriType = uriMatcher.match(uri);

  switch (uriType)
  {
   case workoutId:
   {
    return "vnd.android.cursor.item/vnd.db.jalsarix.com.MatDbWorkout";
   }

   case workoutHeader:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.MatDbWorkoutHeader";
   }

   case workoutHeaderId:
   case completeId:
   {
    return "vnd.android.cursor.item/vnd.db.jalsarix.com.MatDbWorkoutHeader";
   }

   case workoutHeaderEquipment:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.MatDbWorkoutHeaderEquipment";
   }

   case workoutGroups:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Groups";
   }

   case workoutChildren:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Children";
   }

   case sportsReport:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Sports";
   }

   case workoutHeaderList:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Workoutheaderlist";
   }

   case statisticsReport:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Statistics";
   }

   case workoutSubList:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Workoutsublist";
   }

   case datapoints:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Datapoints";
   }

   case waypoints:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Waypoints";
   }

   case recording:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.MatDbWorkout";
   }

   case marker:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Marker";
   }

   // The goal item URI shares the goal list's dir type.
   case goalInstalledItem:
   case goalInstalled:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Goals";
   }

   case zalretec:
   case zalretecItem:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Zalretec";
   }

   case workoutList:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Workoutlist";
   }

   case photos:
   case photosId:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Photos";
   }

   case repairUuids:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.RepairUUIDs";
   }

   case period:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Periods";
   }

   case sharedPreferences:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Sharedpreferences";
   }

   case statistics:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.WorkoutStatistics";
   }

   case instIdList:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.InstIdList";
   }

   case purchases:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Purchases";
   }

   case equipment:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Equipment";
   }

   case equipmentItemStatistics:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.EquipmentItemStatistics";
   }

   case equipmentItem:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.EquipmentItem";
   }

   case equipmentItemWorkout:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.EquipmentDirWorkout";
   }

   case equipmentWorkout:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Equipment_Workout";
   }

   case adds:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Adds";
   }

   case plans:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.Plans";
   }

   case keyValue:
   {
    return "vnd.android.cursor.dir/vnd.db.jalsarix.com.KeyValue";
   }

   default:
   {
    throw new IllegalArgumentException("Unknown URI" + uri);
   }
  }
 }

 /**
  * Inserts one row with neither a transaction nor a notification of its own, leaving both to
  * bulkInsert. It throws SQLException whenever the insert returns a negative row id so that the
  * caller's transaction rolls back. Only workout, waypoints, datapoints, marker, photos/# and
  * sharedpreferences are accepted; any other code throws IllegalArgumentException, which also
  * aborts a bulk insert.
  */
 public void insertRecord(Uri uri, ContentValues cv)
 {
  SQLiteDatabase _db = database;

  int utype = uriMatcher.match(uri);

  switch(utype)
  {
   case workout:
   {
    long rowID = _db.insert("workout", null, cv);

    if (rowID >= 0)
    {
     Uri _uri = ContentUris.appendId(workoutUri.buildUpon(), rowID).build();
    }
    else
    {
     throw new SQLException("Failed to insert a workout " + uri);
    }
    break;
   }

   case waypoints:
   {
    // Naming _id as the null-column hack lets an empty ContentValues, such as a null bulk entry,
    // still insert a row.
    long rowID = _db.insert("waypoints", "_id", cv);

    if (rowID >= 0)
    {
     Uri _uri = ContentUris.appendId(waypointsUri.buildUpon(), rowID).build();
    }
    else
    {
     throw new SQLException("Failed to insert a waypoint " + uri);
    }

    break;
   }

   case datapoints:
   {
    long rowID = _db.insert("datapoints", "_id", cv);

    if(rowID >= 0)
    {
     Uri _uri = ContentUris.appendId(datapointsUri.buildUpon(), rowID).build();
    }
    else
    {
     throw new SQLException("Failed to insert a datapoint " + uri);
    }
    break;
   }

   case marker:
   {
    long rowID = _db.insert("marker", "_id", cv);

    if (rowID >= 0)
    {
     Uri _uri = ContentUris.appendId(markerUri.buildUpon(), rowID).build();
    }
    else
    {
     throw new SQLException("Failed to insert a marker " + uri);
    }
    break;
   }

   case photosId:
   {
    long rowID = _db.insert("photos", "_id", cv);

    if (rowID >= 0)
    {
     Uri _uri = ContentUris.appendId(photosIdUri.buildUpon(), rowID).build();
    }
    else
    {
     throw new SQLException("Failed to insert a photo " + uri);
    }
    break;
   }

   // Upserts one preference by key. A row is written only when key and type are non-empty and
   // value is non-null; an empty value is allowed. Otherwise the case does nothing and raises
   // nothing. Example: a key already stored gets its value and type replaced by UPDATE, while a
   // new key is added with all three fields by INSERT.
   case sharedPreferences:
   {
    String key = cv.getAsString("key");
    String val = cv.getAsString("value");
    String type = cv.getAsString("type");

    if(key != null)
    {
     if (!key.isEmpty())
     {
      if (type != null)
      {
       if (!type.isEmpty())
       {
        if (val != null)
        {
         String qrStr = "Select * from preferences WHERE key =?";

         Cursor c = null;
         try
         {
          c = _db.rawQuery(qrStr, new String[]{key});

          // The number of existing rows with this key decides between the UPDATE and INSERT
          // branches below.
          int count = 0;
          if (c != null)
          {
           count = c.getCount();
          }

          if (c != null)
          {
           c.close();
          }

          if (count > 0) //Update data
          {
           qrStr = "UPDATE preferences SET value=?, type=? WHERE key =?";

           try
           {
            // rawQuery only prepares the statement, and the getCount call is what makes SQLite
            // step it. Without that call the UPDATE would never execute.
            c = _db.rawQuery(qrStr, new String[]{val, type, key});
            if (c != null)
            {
             c.getCount();
            }
           }
           finally
           {
            if (c != null)
            {
             c.close();
            }
           }
          }
          else  //insert data
          {
           qrStr = "INSERT INTO preferences ( key,value,type)  VALUES  (   ?,  ?,  ? );";

           try
           {
            // As above, getCount is what actually executes the INSERT.
            c = _db.rawQuery(qrStr, new String[]{key, val, type});
            if (c != null)
            {
             c.getCount();
            }
           }
           finally
           {
            if (c != null)
            {
             c.close();
            }
           }
          }
         }
         finally
         {
          if (c != null)
          {
           c.close();
          }
         }
        }
       }
      }
     }
    }
    break;
   }

   default:
   {
    throw new IllegalArgumentException("Unknown uri " + uri);
   }
  }
 }

 /**
  * Inserts one row per call and returns the matching list URI with the new row id appended. It
  * returns null when the code is unmatched, the insert returns a negative id, or SQLException is
  * thrown. Non-batch cases run in their own transaction and swallow SQLException, while batch
  * cases run bare so that applyBatch's outer transaction governs them. Notification targets differ
  * per case, and some cases post none.
  */
 @Override
 public Uri insert(Uri uri, ContentValues cv)
 {
  Uri resultUri = null;

  Uri uriGoalInstalledUri = MatDbProvider.goalInstalledUri;
  Uri uriGoalInstalledItem = MatDbProvider.goalInstalledItemUri;
  Uri uriZalreTecUri = MatDbProvider.zalretecUri;
  Uri uriZalreTecItem = MatDbProvider.zalretecItemUri;
  Uri uriPhotosId = MatDbProvider.photosIdUri;
  Uri uriGlobalGoals = MatDbProvider.globalGoalsUri;
  Uri uriGlobalGoalsItem = MatDbProvider.globalGoalsItemUri;
  Uri uriSharedPreferencesUri = MatDbProvider.sharedPreferencesUri;
  Uri uriBadges = MatDbProvider.badgesUri;
  Uri uriPurchasesItem = MatDbProvider.purchasesUri;
  Uri equipmentStatisticsUri = MatDbProvider.equipmentStatisticsUri;
  Uri uriAdds = MatDbProvider.addsUri;
  Uri uriPlans = MatDbProvider.plansUri;

  SQLiteDatabase _db = database;

  int uriType = uriMatcher.match(uri);
  long rowID = 0;

  switch (uriType)
  {
   case workout:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("workout", null, cv);

     // A negative id leaves resultUri null, yet the transaction is still marked successful because
     // nothing was written.
     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(workoutUri.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
     getContext().getContentResolver().notifyChange(uri, null);
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }

    break;
   }

   // Writes to the workout table like the workout case, but the returned URI is built from
   // recordingUri, and the grouped and child list URIs are notified too.
   case recording:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("workout",null, cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(recordingUri.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
     getContext().getContentResolver().notifyChange(uri, null);

     getContext().getContentResolver().notifyChange(workoutGroupsUri, null);
     getContext().getContentResolver().notifyChange(workoutChildrenUri, null);
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case datapoints:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("datapoints", "_id", cv);

     if(rowID >= 0)
     {
      resultUri = ContentUris.appendId(datapointsUri.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
     getContext().getContentResolver().notifyChange(uri, null);

    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }

    break;
   }

   case waypoints:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("waypoints", "_id", cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(waypointsUri.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
     getContext().getContentResolver().notifyChange(uri, null);
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case goalInstalledItem:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("goal", "_id", cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(uriGoalInstalledItem.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
     // Placing the notification in finally means goal observers are told even when the insert
     // failed.
     getContext().getContentResolver().notifyChange(uriGoalInstalledUri, null);
    }
    break;
   }

   case zalretecItem:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("zalretec", "_id", cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(uriZalreTecItem.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
     getContext().getContentResolver().notifyChange(uriZalreTecUri, null);
    }
    break;
   }

   case marker:
   {
    try
    {
     _db.beginTransaction();

     rowID = _db.insert("marker", "_id", cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(markerUri.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
    }
    catch(SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case photos:
   {
    try
    {
     _db.beginTransaction();

     // No null-column hack is given for photos, so the values must name at least one column.
     rowID = _db.insert("photos", null, cv);

     if (rowID >= 0)
     {
      resultUri = ContentUris.appendId(uriPhotosId.buildUpon(), rowID).build();
     }

     _db.setTransactionSuccessful();
     getContext().getContentResolver().notifyChange(uri, null);
    }
    catch(SQLException e)
    {
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

  case keyValue:
  {
   try
   {
    _db.beginTransaction();

    // keyvalue uses key as its null-column hack, and the returned URI appends the table's row id,
    // not the key.
    rowID = _db.insert("keyvalue", "key", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(keyValueUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e)
   {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(keyValueUri, null);
   }
   break;
  }

  case sharedPreferences:
  {
   try
   {
    _db.beginTransaction();

    // This path inserts directly; the key-based upsert only happens when preferences arrive
    // through bulkInsert and insertRecord.
    rowID = _db.insert("preferences", "key", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(uriSharedPreferencesUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e)
   {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriSharedPreferencesUri, null);
   }
   break;
  }

  case globalGoalsItem:
  {
   try
   {
    _db.beginTransaction();

    rowID = _db.insert("globalgoal", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(uriGlobalGoalsItem.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e)
   {
   }
   finally
   {

    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriGlobalGoals, null);
   }
   break;
  }

  case equipmentItemStatistics:
  {
   try
   {
    _db.beginTransaction();

    // The equipment item-statistics URI adds a row to the equipment table itself.
    rowID = _db.insert("equipment", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(equipmentStatisticsUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e)
   {
   }
   finally
   {

    _db.endTransaction();
    getContext().getContentResolver().notifyChange(equipmentStatisticsUri, null);
   }
   break;
  }

  case equipmentWorkout:
  {
   try
   {
    _db.beginTransaction();

    // Adds one link row between an equipment uuid and a workout uuid.
    rowID = _db.insert("equipment_workout", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(equipmentWorkoutUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e) {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(badgesUri, null);
   }
   break;
  }

  case equipmentBatch:
  {
   // Batch variant of the link insert, with no transaction, catch or notification, so applyBatch
   // controls commit and rollback.
   rowID = _db.insert("equipment_workout", null, cv);

   if(rowID >= 0)
   {
    resultUri = ContentUris.appendId(equipmentBatchUri.buildUpon(), rowID).build();
   }
   break;
  }

  case badgesItem:
  {
   try
   {
    _db.beginTransaction();

    rowID = _db.insert("badges", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(badgesItemUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e) {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriBadges, null);
   }
   break;
  }

  case purchases:
  {
   try
   {
    _db.beginTransaction();

    // purchases uses token as its null-column hack.
    rowID = _db.insert("purchases", "token", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(uriPurchasesItem.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e) {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriPurchasesItem, null);
   }
   break;
  }

  case adds:
  {
   try
   {
    _db.beginTransaction();

    rowID = _db.insert("adds", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(uriAdds.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e) {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriAdds, null);
   }
   break;
  }

  case plans:
  {
   try
   {
    _db.beginTransaction();

    rowID = _db.insert("plans", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(uriPlans.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e) {
   }
   finally
   {
    _db.endTransaction();
    getContext().getContentResolver().notifyChange(uriPlans, null);
   }
   break;
  }

  case workoutBatch:
  {
    // The three workout batch inserts also run bare inside applyBatch's transaction and post no
    // notification; applyBatch notifies workoutUri once at the end.
    rowID = _db.insert("workout", null, cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(workoutBatchUri.buildUpon(), rowID).build();
    }

    break;
  }

  case workoutBatchDatapoints:
  {
    rowID = _db.insert("datapoints", null, cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(workoutBatchDatapointsUri.buildUpon(), rowID).build();
    }

    break;
  }

  case workoutBatchWaypoint:
  {
    rowID = _db.insert("waypoints", null, cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(workoutBatchWaypointUri.buildUpon(), rowID).build();
    }

    break;
  }

  case equipmentSport:
  {
   try
   {
    _db.beginTransaction();

    rowID = _db.insert("equipment_sport", "_id", cv);

    if (rowID >= 0)
    {
     resultUri = ContentUris.appendId(equipmentSportUri.buildUpon(), rowID).build();
    }

    _db.setTransactionSuccessful();
   }
   catch (SQLException e)
   {
   }
   finally
   {

    _db.endTransaction();
    getContext().getContentResolver().notifyChange(keyValueUri, null);
   }
   break;
  }


  // Unmatched codes return null instead of throwing, unlike query, update and delete.
  default:
  {
   break;
  }
 }

 return resultUri;
}

 /**
  * Builds the helper, seeds its uuidPrefix from the default shared preference "uk" when that key
  * exists, and opens a writable database. The prefix stays null when the key is absent. A failure
  * while reading preferences is only printed. A SQLiteException while opening leaves database
  * null, and onCreate then returns false.
  */
 @Override
 public boolean onCreate()
 {
  Context context = super.getContext();

  WorkoutDbHelper dBHelper = new WorkoutDbHelper(context, "Mivatec", null, 20);
  dBHelper.uuidPrefix = null;
  dBHelper.context = context;

  try
  {
   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
   if(sharedPref.contains("uk"))
   {
    dBHelper.uuidPrefix = sharedPref.getString("uk", "");
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }

  try
  {
   database = dBHelper.getWritableDatabase();
  }
  catch (SQLiteException e)
  {
  }

  return (database == null) ? false : true;
 }

 /**
  * Opens the binary file behind one workout, addressed as workout/<id>. The id in segment 1 must
  * select exactly one row, and the file name stored in that row resolves to
  * <workoutDir>/<name>.bin. Zero or several rows, a null name, or an unknown mode raise
  * FileNotFoundException; any other URI shape raises IllegalArgumentException.
  */
 @Override
 public ParcelFileDescriptor openFile(Uri uri, String mode)
  throws FileNotFoundException
 {
  int uriType = uriMatcher.match(uri);

  if (uriType != workoutId)
  {
   throw new IllegalArgumentException("Only single workout files");
  }

  String wid = uri.getPathSegments().get(1);

  String rawSql = "SELECT * FROM workout WHERE _id=?";

  String[] selectionArgs = {wid};
  Cursor cursor = database.rawQuery(rawSql, selectionArgs);

  int count = 0;
  if (cursor != null)
  {
   count = cursor.getCount();
  }

  // The count is checked before moveToFirst, so the later getString always reads from a single
  // existing row.
  if (count != 1)
  {
   if (cursor != null)
   {
    cursor.close();
   }

   if (count == 0)
   {
    throw new FileNotFoundException("No entry for " + uri);
   }
   else
   {
    throw new FileNotFoundException("Multiple items at " + uri);
   }
  }

  cursor.moveToFirst();
  // column 6 holds the workout file name
  String fileName = cursor.getString(6);

  if (fileName == null)
  {
   throw new FileNotFoundException("No filename found");
  }

  String workoutPath = StoragePaths.workoutDir + File.separator + fileName + ".bin";

  cursor.close();

  // Translates the mode strings that ContentResolver passes into ParcelFileDescriptor flags, and
  // every write mode also creates the file. Example: "wa" opens write-only, creating the file if
  // it is missing and appending to its end, while "w" and "wt" truncate it.
  int imode = 0;
  if ("r".equals(mode))
  {
   imode = ParcelFileDescriptor.MODE_READ_ONLY;
  }
  else if ("w".equals(mode) || "wt".equals(mode))
  {
   imode = ParcelFileDescriptor.MODE_WRITE_ONLY |
     ParcelFileDescriptor.MODE_CREATE |
     ParcelFileDescriptor.MODE_TRUNCATE;
  }
  else if ("wa".equals(mode))
  {
   imode = ParcelFileDescriptor.MODE_WRITE_ONLY |
     ParcelFileDescriptor.MODE_CREATE |
     ParcelFileDescriptor.MODE_APPEND;
  }
  else if ("rw".equals(mode))
  {
   imode = ParcelFileDescriptor.MODE_READ_WRITE |
     ParcelFileDescriptor.MODE_CREATE;
  }
  else if ("rwt".equals(mode))
  {
   imode = ParcelFileDescriptor.MODE_READ_WRITE |
     ParcelFileDescriptor.MODE_CREATE |
     ParcelFileDescriptor.MODE_TRUNCATE;
  }
  else
  {
   throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
  }

  return ParcelFileDescriptor.open(new File(workoutPath), imode);
 }

 /**
  * Returns a cursor for the URI code. Some cases run a plain table query that honours the caller's
  * projection, selection and order; others run fixed SQL in which the caller's arguments carry
  * specific values. workoutId and recording return null, as do statistics and instidlist when
  * their SQL throws. Unmatched codes throw IllegalArgumentException.
  */
 @Override
 public Cursor query(Uri uri, String[] colNames, String where, String[] whereArgs, String orderBy)
 {
  int uriType = uriMatcher.match(uri);
  Cursor cursor = null;

  switch (uriType)
  {
   case workoutId:
   case recording:
   {
    break;
   }

   case workout:
   {
    cursor = database.query(false, "workout", colNames, where, whereArgs, null, null, orderBy, null);
    break;
   }

   case workoutHeader:
   {
    cursor = database.query("workout", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case workoutHeaderId:
   {
    // Projection and selection are ignored; the id from segment 2 of workout/header/<id> is put
    // into the SQL text.
    String wid = uri.getPathSegments().get(2);

    String qrStr = "SELECT * FROM workout " +
      "where _id=" + wid;

    cursor = database.rawQuery(qrStr, new String[0]);
    break;
   }

   case workoutGroups:
   {
    // whereArgs must hold the strftime format twice, because each ? binds separately: once for the
    // selected label and once for GROUP BY. Example: {"%Y %m","%Y %m"} gives one row per month
    // with its workout count, distance sum and duration sum. starttime is stored in milliseconds
    // and is divided by 1000 for unixepoch.
    cursor = database.rawQuery("SELECT _id," +
                  "strftime( ? , starttime /1000,'unixepoch')," +
                  "COUNT(*)," +
                  "SUM(distsegments)," +
                  "SUM(segmentsduration)" +
                  " FROM workout " +
                  "WHERE  status = 1 " +
                  "GROUP BY strftime( ? , starttime /1000,'unixepoch')", whereArgs);
    break;
   }

   case workoutChildren:
   {
    // whereArgs is {format, label}, where label is one produced by the groups query with the same
    // format; the result is the status-1 workouts whose start time formats to that label.
    cursor = database.query("workout", new String[]{"*"}, "strftime( ? , starttime /1000,'unixepoch') = ? AND status = 1", whereArgs,null, null, null, null);
    break;
   }

   case sportsReport:
   {
    cursor = database.rawQuery("SELECT DISTINCT sport" +
      " FROM workout " +
      "WHERE status = 1", new String[0]);
    break;
   }

   case statisticsReport:
   {
    cursor = database.query("workout", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case datapoints:
   {
    cursor = database.query("datapoints", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case waypoints:
   {
    cursor = database.query("waypoints", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case marker:
   {
    cursor = database.query("marker", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case 12:
   {
    // whereArgs[0] is the workout id and is concatenated into the SQL. groupIndex counts the
    // distinct months of all workouts up to and including that workout's month, minus 1.
    // childIndex counts the status-1 workouts of the same month whose _id is not greater, minus 1.
    // So the second workout of the third month yields 2 and 1, zero-based like list positions.
    String wid = whereArgs[0];

    // group and child position of a workout in the month grouped list
    cursor = database.rawQuery("SELECT( SELECT DISTINCT Count(*) FROM( SELECT DISTINCT strftime('%Y%m', d.starttime /1000,'unixepoch') " +
      "FROM workout  AS d WHERE strftime('%Y%m', starttime /1000,'unixepoch') <=  strftime('%Y%m', a.starttime /1000,'unixepoch') ) ) -1 AS groupIndex , " +
      "( SELECT count(*) FROM workout  b  where a._id >= b._id AND b.status=1 AND strftime('%Y %m', starttime /1000,'unixepoch') = " +
      "( SELECT  strftime('%Y %m', starttime /1000,'unixepoch') FROM workout AS a WHERE _id = " + wid +
      ") ) -1 AS childIndex FROM workout AS a WHERE  strftime('%Y %m', starttime /1000,'unixepoch') = " +
      "( SELECT  strftime('%Y %m', starttime /1000,'unixepoch') FROM workout a WHERE _id =" + wid +
      ") AND _id=" + wid, null);
    break;
   }

   case goalInstalled:
   case goalInstalledItem:
   {
    cursor = database.query("goal", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case zalretec:
   {
    // The projection is ignored, and whereArgs binds any ? in the statement.
    cursor = database.rawQuery(where, whereArgs);
    break;
   }

   case zalretecItem:
   {
    cursor = database.query("zalretec", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case workoutList:
   {
    // Joins each shown workout (status 1, not deleted) to every shown workout of the same period,
    // so each row carries its period label plus that period's count, distance sum and duration
    // sum. A non-empty whereArgs[0] replaces the default month format and is concatenated into the
    // SQL; no arguments are bound. Example: three shown workouts in one month each come back with
    // a count of 3.
    String dateTime = "%Y %m";

    if ((whereArgs != null) && (whereArgs.length > 0))
    {
     if (!whereArgs[0].isEmpty())
     {
      dateTime = whereArgs[0];
     }
    }

    cursor = database.rawQuery("SELECT w1.*, " +
      "strftime('" + dateTime + "', w2.starttime /1000,'unixepoch'), " +
      "COUNT(w2._id), " +
      "SUM(w2.distsegments), " +
      "SUM(w2.segmentsduration) " +
      "FROM workout AS w1 " +
      "INNER JOIN workout AS w2 " +
      "ON  strftime('" + dateTime + "', w1.starttime /1000,'unixepoch') " +
      "=  strftime('" + dateTime + "', w2.starttime /1000,'unixepoch') " +
      "WHERE w1.status = 1 " +
      "AND w1.deleted = 0 " +
      "AND w2.status = 1 " +
      "AND w2.deleted = 0 " +
      "GROUP BY w1._id " +
      "ORDER BY w1.starttime DESC ",
     null);
    break;
   }

   case photos:
   case photosId:
   {
    cursor = database.query("photos", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case period:
   {
    cursor = database.query(true, "workout", colNames, where, whereArgs, "PERIOD", null, orderBy, null);
    break;
   }

   case workoutSubList:
   {
    cursor = database.query(false, "workout", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case workoutHeaderList:
   {
    // whereArgs is {format, extra SQL, parameter}, and a non-empty format requires the second
    // element to be present. The extra SQL is pasted after "deleted = 0" in both the totals and
    // the row subquery, so it must start with AND or be empty. Without arguments, where is
    // cleared, the month format is used and no offset is applied.
    String dateTime = "%Y %m";
    long timeZoneOffset = 0;

    if ((whereArgs != null) && (whereArgs.length > 0) && !whereArgs[0].isEmpty())
    {
     dateTime = whereArgs[0];
     where = whereArgs[1];

     // For week grouping this measures how far the German first weekday of week 1 lies from the
     // default locale's, in one time zone, with the time of day cancelling out. When the default
     // locale starts weeks on Sunday the difference is one day, 86,400,000 ms. Adding it moves a
     // Sunday workout into the SQLite %W week that begins the next Monday, which yields
     // Sunday-based weeks.
     if ((dateTime != null) && (dateTime.equalsIgnoreCase("%Y %W")))
     {
      Locale germanLocale = Locale.GERMAN;
      Locale defaultLocale = Locale.getDefault();

      TimeZone timeZone = TimeZone.getTimeZone("Europe/Prague");
      long time = System.currentTimeMillis();

      Calendar calendarDE = Calendar.getInstance(timeZone, germanLocale);
      Calendar calendarAE = Calendar.getInstance(timeZone, defaultLocale);

      calendarDE.setTimeInMillis(time);
      calendarAE.setTimeInMillis(time);

      // shift between the German week start and the default locale's week start
      calendarDE.set(Calendar.YEAR, 2017);
      calendarDE.set(Calendar.WEEK_OF_YEAR, 1);
      calendarDE.set(Calendar.DAY_OF_WEEK, calendarDE.getFirstDayOfWeek());
      calendarAE.set(Calendar.YEAR, 2017);
      calendarAE.set(Calendar.WEEK_OF_YEAR, 1);
      calendarAE.set(Calendar.DAY_OF_WEEK, calendarAE.getFirstDayOfWeek());

      timeZoneOffset = (calendarDE.getTimeInMillis() - calendarAE.getTimeInMillis());
     }

     // The device's current UTC offset is added too, because strftime with unixepoch formats in
     // UTC. At UTC+2 this adds 7,200,000 ms, so a workout just after local midnight on the first
     // of a month is grouped under the new month.
     Calendar cal = Calendar.getInstance();
     Date currentLocalTime = cal.getTime();
     TimeZone timeZone = cal.getTimeZone();
     int offset = timeZone.getOffset(currentLocalTime.getTime());

     timeZoneOffset += offset;
    }
    else
    {
     where = "";
    }

    // The stat CTE yields one row per period with its count, latest start, distance sum and
    // duration sum. w2 lists each shown workout with its period. The LEFT JOIN copies the totals
    // onto every workout row, ordered by period and then start time, newest first. Period labels
    // sort correctly as text because strftime pads its fields.
    String qrStr = "WITH stat AS (SELECT  strftime('" + dateTime + "', (starttime+ " + timeZoneOffset + ") /1000,'unixepoch') AS period,  " +
      "COUNT(*) AS count,  MAX(starttime) AS timestamp,  SUM(distsegments) AS statDist,  SUM(segmentsduration) AS statDur  " +
      "FROM workout  WHERE status = 1  AND deleted = 0 " + where +
      " GROUP BY 1 ) SELECT w2.period AS period, stat.timestamp AS timestamp,stat.count AS count, stat.statDist AS statDist, stat.statDur AS statDur, " +
      "w2._id AS _id, w2.type AS type, w2.thumb AS thumb, w2.starttime AS starttime, w2.sport AS sport, w2.distsegments AS distsegments, " +
      "w2.segmentsduration AS segmentsduration, w2.title AS title, w2.hr AS hr FROM (  Select strftime('" + dateTime + "', (starttime+ " + timeZoneOffset +
      ") /1000,'unixepoch') AS period ,  _id, type, thumb, starttime, sport, distsegments, segmentsduration, title, hr  " +
      "FROM workout  WHERE status = 1  AND deleted = 0 " + where +
      " ORDER BY starttime desc ) AS w2 LEFT JOIN stat USING(period) ORDER BY w2.period desc, w2.starttime desc";

    // A third argument is the filter's parameter (the title search's text).
    cursor = database.rawQuery(qrStr, (whereArgs != null && whereArgs.length > 2) ? new String[]{whereArgs[2]} : null);
    break;
   }

   case sharedPreferences:
   {
    cursor = database.query("preferences", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case statistics:
   {
    try
    {
    // whereArgs[0] is a month in '%Y-%m' form and whereArgs[1] the same month in '%Y_%m' form;
    // both are quoted into the SQL text. instid is the leading run of uuid characters found in the
    // ltrim set, which lists letters, digits and punctuation but not underscore. For example,
    // ltrim turns abc_17 into _17, and replacing that with '' leaves abc. Rows are grouped by
    // instid, month and sport, with max(workoutversion) as lastchange.
    String qrStr = "SELECT " +
                   "strftime('%Y-%m', starttime /1000,'unixepoch') AS period, " +
                   "max(workoutversion) AS lastchange, replace(uuid, ltrim(uuid,'1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM!#$%^&*()+-=`~[]{}|;:,.<>?'),'') AS instid, " +
                   "sport, " +
                   "SUM(distsegments) AS statdist, " +
                   "SUM(segmentsduration) AS statdur " +
                   "FROM workout  " +
                   "WHERE  (strftime('%Y-%m', starttime /1000,'unixepoch') = '" + whereArgs[0] + "' OR " +
                              "strftime('%Y_%m', starttime /1000,'unixepoch') = '" + whereArgs[1] + "' )" +
                   "GROUP BY replace(uuid, ltrim(uuid,'1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM!#$%^&*()+-=`~[]{}|;:,.<>?'),''), " +
                            "strftime('%Y-%m', starttime /1000,'unixepoch'), sport " +
                   "ORDER by replace(uuid, ltrim(uuid,'1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM!#$%^&*()+-=`~[]{}|;:,.<>?'),''), " +
                            "strftime('%Y-%m', starttime /1000,'unixepoch'), sport";

     cursor = database.rawQuery(qrStr, null);
    }
    catch(Exception e)
    {
    }
    break;
   }

   case instIdList:
   {
    try
    {
     // t takes the uuid part before the first underscore. For abc_17, instr returns 4, and substr
     // from position 0 with length 4 yields the three characters abc, because SQLite counts
     // position 0 as just before the first character. A uuid without an underscore yields an empty
     // string.
     String t = "substr(uuid,0,instr(uuid,'_'))";

     // where holds the prefix to exclude and is quoted into the SQL; GROUP BY makes each remaining
     // prefix appear once.
     String qrStr = "SELECT " + t + " AS instid from workout " +
                    "where " +
                    t + " <> '" + where +"' " +
                    "GROUP BY " + t;

     cursor = database.rawQuery(qrStr, null);
    }
    catch(Exception e)
    {
    }
    break;
   }

   case globalGoalsItem:
   case globalGoals:
   {
    cursor = database.query("globalgoal", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case badgesItem:
   case badges:
   {
    cursor = database.query("badges", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case purchases:
   {
    cursor = database.query("purchases", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case equipment:
   {
    // Lists every equipment row whose status is not 2, with duration, distance, climb and descent
    // summed over the workouts linked through equipment_workout. The outer joins keep equipment
    // that has no workouts, and its sums come back NULL. Rows are grouped by name and ordered by
    // status, then by distance descending.
    String qrStr = "SELECT " +
                     "e.*, sum(w.segmentsduration) as dur, sum(w.distsegments) as dist, " +
                     "sum(w.toteleclimbing) as climb, sum(w.toteledescent) as descent " +
                     "from equipment e " +
                     "LEFT OUTER JOIN equipment_workout ew ON e.uuid = ew.uuid_equipment " +
                     "LEFT OUTER JOIN workout w ON w.uuid = ew.uuid_workout " +
                     "WHERE e.status <> 2 " +
                     "GROUP BY e.name " +
                     "ORDER BY e.status ASC, sum(w.distsegments) DESC";

    cursor = database.rawQuery(qrStr, null);
    break;
   }

   case equipmentItemStatistics:
   {
    // Same sums for a single equipment row whose _id, taken from whereArgs[0], is concatenated
    // into the SQL.
    String qrStr = "SELECT " +
      "e.*, sum(w.segmentsduration) as dur, sum(w.distsegments) as dist, " +
      "sum(w.toteleclimbing) as climb, sum(w.toteledescent) as descent " +
      "from equipment e " +
      "LEFT OUTER JOIN equipment_workout ew ON e.uuid = ew.uuid_equipment " +
      "LEFT OUTER JOIN workout w ON w.uuid = ew.uuid_workout " +
      "WHERE e._id = " + whereArgs[0] + " " +
      "GROUP BY e.name " +
      "ORDER BY sum(w.distsegments) DESC";

    cursor = database.rawQuery(qrStr, null);
    break;
   }

   case equipmentItem:
   {
    cursor = database.query("equipment", colNames, where, whereArgs, null, null, orderBy, null);
    break;
   }

   case workoutHeaderEquipment:
   {
    // whereArgs[0] binds the workout _id; the result is the status-0 equipment linked to that
    // workout.
    cursor = database.rawQuery("Select e.* " +
     "FROM equipment e " +
     "LEFT OUTER JOIN equipment_workout ew ON e.uuid = ew.uuid_equipment " +
     "LEFT OUTER JOIN workout w ON w.uuid = ew.uuid_workout " +
     "WHERE w._id = ? AND " +
     "e.status = 0",
     whereArgs);

    break;
   }

   case equipmentItemWorkout:
   {
    // For every status-0 equipment row, c counts the links between it and the workout whose _id is
    // whereArgs[0], so a non-zero c marks equipment already attached to that workout.
    cursor = database.rawQuery("Select e.* , " +
      " (  " +
      "Select Count(w.uuid) " +
      " FROM equipment_workout ew " +
      " LEFT OUTER JOIN equipment_workout  ON e.uuid = ew.uuid_equipment " +
      " LEFT OUTER JOIN workout w ON w.uuid = ew.uuid_workout " +
      " WHERE ew.uuid_equipment = e.uuid AND " +
      "w._id = ? ) c " +
      "FROM equipment e " +
      "WHERE status = 0",
      whereArgs);

    break;
   }

   case equipmentNotification:
   {
    // d is the linked workouts' distance sum plus the equipment's additional value, and inner
    // joins mean only equipment with at least one linked workout can appear. A row qualifies when
    // notify is positive, d exceeds it, and notificationdate is 0 or NULL. Example: notify 500,
    // additional 100 and a linked sum of 450 give d 550, so the row is returned.
    cursor = database.rawQuery("Select * FROM " +
      "(Select SUM(w.distsegments) + " +
      "additional AS d, e.* " +
      "FROM equipment AS e " +
      "JOIN equipment_workout AS ew " +
      "ON ew.uuid_equipment = e.uuid " +
      "JOIN workout AS w " +
      "ON w.uuid = ew.uuid_workout " +
      "GROUP BY e._id " +
      "ORDER BY SUM(w.distsegments) " +
      ") WHERE d > notify " +
      "AND (notificationdate = 0 OR notificationdate IS NULL) " +
      "AND notify > 0",
      null);
    break;
   }

   case equipmentSport:
   {
    cursor = database.query("equipment_sport", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case equipmentSportJoin:
   {
    // whereArgs[0] is the sport value and is placed unquoted into the comparison.
    String wid = whereArgs[0];

    cursor = database.rawQuery("Select * from equipment" +
      " JOIN equipment_sport" +
      " ON equipment.uuid" +
      " = equipment_sport.uuid_equipment" +
      " WHERE equipment.status" +
      " = 0 AND equipment_sport.sport" +
      " = " + wid, null);
    break;
   }

   case equipmentWorkout:
   {
    cursor = database.query("equipment_workout", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case adds:
   {
    cursor = database.query("adds", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case plans:
   {
    cursor = database.query("plans", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case plansItem:
   {
    // Summarises one plan. whereArgs[0] is the plan uuid, and whereArgs[1] is a cutoff compared as
    // text with datetime(exeenddatestring), so it must use the same 'YYYY-MM-DD HH:MM:SS' form.
    // The inner select gives one row per goal of type 10 in the plan, with its linked workout if
    // any. total counts those goals; done counts those with a linked non-deleted workout; lost
    // counts those ended by the cutoff with no workout; position counts those ended by the cutoff.
    cursor = database.rawQuery( "Select COUNT(uuid) as total," +
        "( SUM( CASE WHEN (deleted = 0 AND goal_uuid IS NOT NULL) THEN 1 ELSE 0 END) ) AS done, " +
        "(  SUM( CASE WHEN (datetime(exeenddatestring) <= '"+ whereArgs[1]+"' AND goal_uuid IS NULL) THEN 1 ELSE 0 END)" +
        ") AS lost, " +
        "MIN(datetime(exebegindatestring)) as planstart, " +
        "MAX(datetime(exebegindatestring)) as planend, " +
        "(  SUM( CASE WHEN (datetime(exeenddatestring) <= '"+ whereArgs[1]+"' ) THEN 1 ELSE 0 END))" +
        " AS position" +
        " " +
        " FROM" +
        "(" +
        "  SELECT goal.uuid AS uuid, workout.goal_uuid AS goal_uuid, workout.deleted AS deleted, goal.exebegindatestring AS exebegindatestring, goal.exeenddatestring AS exeenddatestring" +
        " FROM goal LEFT JOIN workout ON workout.goal_uuid = goal.uuid" +
        " WHERE goal.type = 10 AND goal.plan_uuid = '" + whereArgs[0] + "'" +
        " GROUP BY goal.uuid)"
        , null);
    break;
   }

   case keyValue:
   {
    cursor = database.query("keyvalue", colNames, where, whereArgs,null, null, null, null);
    break;
   }

   case workoutBatch:
   {
    // The batch query cases are plain table queries that honour the caller's projection, selection
    // and order.
    cursor = database.query("workout", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case workoutBatchDatapoints:
   {
    cursor = database.query("datapoints", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case workoutBatchWaypoint:
   {
    cursor = database.query("waypoints", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case equipmentBatch:
   {
    cursor = database.query("equipment_workout", colNames, where, whereArgs,null, null, orderBy, null);
    break;
   }

   case workoutExportStream:
   {
    // Merges one workout's waypoints and datapoints into a single stream ordered by duration. Each
    // half fills with NULL the columns it lacks, so the UNION ALL has matching columns: a waypoint
    // row has a NULL heartrate, and a datapoint row has NULL lat, lon, altitude and speed.
    // whereArgs[0] is the workout id and is concatenated into both halves.
    String wid = whereArgs[0];

    String qrStr = "SELECT workoutid, lat, lon, altitude, duration, distance, segment, speed, NULL as heartrate FROM waypoints " +
                   "WHERE " +
                   " workoutid = " + wid +
                   " UNION ALL " +
                   "SELECT workoutid, NULL as lat, NULL as lon, NULL as altitude, duration, distance, segment, NULL as speed, heartrate FROM datapoints " +
                   "WHERE " +
                   " workoutid =" + wid +
                   " ORDER BY duration";

    cursor = database.rawQuery(qrStr, null);
    break;
   }

   default:
   {
    throw new IllegalArgumentException("Unknown URI: " + uri);
   }
  }

  if (cursor != null)
  {
   // Registering the request URI lets this cursor's observers react to the notifyChange calls that
   // insert, update and delete make on that URI.
   cursor.setNotificationUri(getContext().getContentResolver(), uri);
  }

  return cursor;
}

 @Override
 public void shutdown()
 {
  // Closes the shared handle before the framework shutdown; any later call would use a closed
  // database.
  database.close();

  super.shutdown();
 }

 /**
  * Updates by URI code and returns the changed-row count. These transactions have no catch, so a
  * SQLException rolls back and propagates to the caller. Every matched case, including the no-op
  * codes, ends with a notification on the request URI; unmatched codes throw
  * IllegalArgumentException.
  */
 @Override
 public int update(Uri uri, ContentValues cv, String where, String[] whereArgs)
 {
  int count = 0;

  int uriType = uriMatcher.match(uri);
  SQLiteDatabase _db = database;

  switch (uriType)
  {
   case workout:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("workout", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }

    // whereArgs[0] must hold the workout id, because it names the workoutUri/<id> that is
    // notified. Null or empty whereArgs throws here after the update has already committed.
    Uri.Builder builder = workoutUri.buildUpon();
    builder.appendPath(whereArgs[0]);

    Uri _uri = builder.build();
    getContext().getContentResolver().notifyChange(_uri, null);
    break;
   }

   case workoutBatch:
   {
    // Batch updates run without their own transaction so that applyBatch's outer transaction
    // decides commit or rollback.
    count = _db.update("workout", cv, where, whereArgs);
    break;
   }

   // These codes are accepted but change nothing, so they return 0 and still notify.
   case datapoints:
   case photos:
   case globalGoals:
   {
    break;
   }

   case workoutBatchDatapoints:
   {
    count = _db.update("datapoints", cv, where, whereArgs);
    break;
   }

   case waypoints:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("waypoints", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case workoutBatchWaypoint:
   {
    count = _db.update("waypoints", cv, where, whereArgs);
    break;
   }

   case recording:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("workout", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case globalGoalsItem:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("globalgoal", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case badgesItem:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("badges", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case purchases:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("purchases", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case equipmentItemStatistics:
   case equipmentItem:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("equipment", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case equipmentWorkout:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("equipment_workout", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case equipmentBatch:
   {
    count = _db.update("equipment_workout", cv, where, whereArgs);
    break;
   }

   case adds:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("adds", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case plans:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("plans", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }
    break;
   }

   case keyValue:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("keyvalue", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case workoutHeader:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("workout", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case workoutHeaderId:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("workout", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }

    // The grouped and child list URIs are notified in addition to the request URI at the end.
    getContext().getContentResolver().notifyChange(MatDbProvider.workoutGroupsUri, null);
    getContext().getContentResolver().notifyChange(MatDbProvider.workoutChildrenUri, null);
    break;
   }

   case goalInstalledItem:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("goal", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case goalInstalled:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("goal", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case repairUuids:
   {
    // gives every workout without uuid the uuid "<where>_<_id>"
    try
    {
     _db.beginTransaction();

     // where is quoted into the SQL, and count stays 0 because execSQL reports no row count.
     // Example: where abc on a row with _id 17 gives the uuid abc_17.
     String s = "UPDATE workout " +
                "SET uuid= '" + where +
                "_'||_id " +
                "WHERE uuid IS NULL";
     _db.execSQL(s);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case sharedPreferences:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("preferences", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case zalretec:
   case zalretecItem:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("zalretec", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {

     _db.endTransaction();
    }

    break;
   }

   case photosId:
   {
    try
    {
     _db.beginTransaction();

     count = _db.update("photos", cv, where, whereArgs);

     _db.setTransactionSuccessful();
    }
    finally
    {
     _db.endTransaction();
    }
    break;
   }

   case workoutBatchUuid:
   {
    // whereArgs is {id, prefix}, and both must be non-empty, otherwise nothing changes and 0 is
    // returned. Example: {"17","abc"} sets uuid abc_17 on row 17, the same form repairuuids
    // writes.
    String id = whereArgs[0];
    String prefix = whereArgs[1];

    if((!id.isEmpty()) && (!prefix.isEmpty()))
    {
     String uuid = prefix + "_" + id;

     String[] idArgs = {id};
     ContentValues cVal = new ContentValues();
     cVal.put("uuid", uuid);
     count = _db.update("workout", cVal, "_id =?", idArgs);
    }
    break;
   }

   default:
   {
    throw new IllegalArgumentException("Unknown URI " + uri);
   }
  }

  getContext().getContentResolver().notifyChange(uri, null);

  return count;
 }

	/**
	 * Runs all operations inside one outer transaction. super.applyBatch calls this provider's
	 * insert, update and delete once per operation, and the inner transactions that some cases
	 * open nest inside the outer one. An inner transaction that ends unmarked, as when insert
	 * swallows a SQLException, makes the whole outer transaction roll back even though results are
	 * returned normally. Any exception skips setTransactionSuccessful, so endTransaction rolls
	 * back every operation.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
	{
	 database.beginTransaction();
	 try
	 {
		ContentProviderResult[] superRes = super.applyBatch(operations);
		database.setTransactionSuccessful();

		// A single notification on workoutUri stands in for the notifications that the bare batch
		// cases skip.
		getContext().getContentResolver().notifyChange(MatDbProvider.workoutUri, null);

		return superRes;
	 }
	 finally
	 {
		database.endTransaction();
	 }
	}
}
