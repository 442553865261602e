/*
 * Collects static helpers for exchanging weight data with Health Connect, together with theme,
 * color, math, reflection, file-name and banner-drawing helpers, inside an abstract Callback whose
 * instance members scan characters and declare hooks for subclasses. The weight path runs in a
 * fixed order: readWeightFile loads a JSON list of entries that link local measurement ids to
 * Health Connect record ids; loadLocalWeights and readHealthConnectWeights use that list to pair
 * each local row or remote record with its counterpart; insertWeight writes one measurement and
 * returns a new link entry; writeWeightFile stores the list again. Both Health Connect calls are
 * wrapped in a ReadAction or InsertAction and awaited through BlockingRunner.run before their
 * results are used. The only shared state is the companion's instance field, filled lazily by
 * getInstance, and the XYZ buffer that isLightColor keeps in ColorMath.tempArray.
 */
package app.async

import actions.InsertAction
import actions.ReadAction
import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.content.ContextCompat
import app.log.CrashReporter
import app.log.DateUtils
import app.oauth.ServiceSelector
import app.workout.BodyMeasurement
import blocking.BlockingRunner
import callback.Callback
import colors.ColorMath
import app.billing.model.MatDbProviderUtils as BodyMeasureDao
import app.billing.model.FormPart
import database.DatabaseRow
import androidx.health.connect.client.time.TimeRangeFilter as TimeRange
import futures.Node
import futures.Sync
import futures.Waiter
import androidx.health.connect.client.HealthConnectClient as HealthClient
import healthconnect.HealthConnectMappers
import healthconnect.Preconditions2
import helpers.MathHelpers
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.math.RoundingMode
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.LinkedList
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import androidx.health.connect.client.records.metadata.Device as DeviceInfo
import androidx.health.connect.client.records.metadata.DataOrigin as Recorder
import androidx.health.connect.client.records.metadata.Metadata as WeightMetadata
import org.json.JSONArray
import org.json.JSONObject
import platform.AndroidVersion
import androidx.health.connect.client.records.WeightRecord as HealthRecord
import reflection.ReflectionCache
import androidx.health.connect.client.request.ReadRecordsRequest as ReadRequest
import androidx.health.connect.client.response.InsertRecordsResponse as InsertResponse
import androidx.health.connect.client.response.ReadRecordsResponse as ReadResponse
import app.model.WeightEntry
import text.TextHelpers
import androidx.health.connect.client.units.Mass as MassValue

/**
 * Abstract Callback whose start and finish do nothing; subclasses supply matches, which drives
 * indexIn, and the event, error, row, waiter and compare-and-set hooks declared at the end.
 */
abstract class WeightFunctions : Callback {

      companion object {
            /**
             * Created lazily by getInstance; the field is public and mutable, so a direct write
             * does not go through that method's lock.
             */
            @JvmField
            var instance: SharedInstance? = null

            @JvmStatic
            fun checkEditorHint(connection: InputConnection?, info: EditorInfo, view: View) {
                  if (connection != null && info.hintText == null) {
                        var parent: ViewParent? = view.parent
                        while (parent is View) {
                              parent = parent.parent
                        }
                  }
            }

            /**
             * isImport picks the import or the export JSON file in the app's private files
             * directory; a missing file gives an empty list, and a read or parse failure is
             * reported and logged instead of thrown, keeping whatever entries were added before
             * it.
             */
            @JvmStatic
            fun readWeightFile(context: Context, isImport: Boolean): ArrayList<WeightEntry> {
                  val filesDir = context.filesDir
                  val file = if (isImport) {
                        File(filesDir, "hc_weight_import.json")
                  } else {
                        File(filesDir, "hc_weight_export.json")
                  }
                  val list = ArrayList<WeightEntry>()
                  if (file.exists()) {
                        try {
                              val stream = FileInputStream(file)
                              val bytes = ByteArray(stream.available())
                              stream.read(bytes)
                              stream.close()
                              val content = String(bytes, StandardCharsets.UTF_8)
                              // The content must be a JSON array of objects; each element becomes
                              // a WeightEntry through HealthConnectMappers.entryFromJson, in array
                              // order.
                              val array = JSONArray(content)
                              for (i in 0 until array.length()) {
                                    list.add(HealthConnectMappers.entryFromJson(array.getJSONObject(i)))
                              }
                        } catch (e: Exception) {
                              CrashReporter.report(e)
                              Log.e("WeightFunctions", "Error reading hc_weight_import or hc_weight_export file", e)
                        }
                  }
                  return list
            }

            // Measurements of the last 30 days, either recorded by this app (own) or by other providers.
            @JvmStatic
            fun loadLocalWeights(dao: BodyMeasureDao, entries: ArrayList<WeightEntry>, own: Boolean): ArrayList<WeightEntry> {
                  val result = ArrayList<WeightEntry>()
                  // 2592000000 ms is 30 days (30 × 24 × 3600 × 1000), counted back from the
                  // current time.
                  val since = System.currentTimeMillis() - 2592000000L
                  // own selects rows whose provider equals the app's own provider name, otherwise
                  // rows from every other provider; both filters drop deleted rows and rows
                  // without a positive weight.
                  val where = if (own) {
                        "date >= $since AND provider = 'Mivatec' AND deleted = 0 AND weight > 0 "
                  } else {
                        "date >= $since AND provider != 'Mivatec' AND deleted = 0  AND weight > 0 "
                  }
                  // For each row the entries list is searched linearly for a link with the same
                  // local id, so the cost grows with rows times entries; a row with no link keeps
                  // a null record id.
                  for (measurement in dao.query("Select * FROM zalretec WHERE $where")) {
                        var recordId: String? = null
                        for (entry in entries) {
                              if (entry.localId == measurement.id) {
                                    recordId = entry.recordId
                                    break
                              }
                        }
                        // Repeats the query's positive-weight filter before mapping, and tags each
                        // entry with the WeightRecord type name.
                        if (measurement.weight > 0.0) {
                              result.add(HealthConnectMappers.fromMeasurement(measurement, recordId, "WeightRecord"))
                        }
                  }
                  return result
            }

            // Reads all weight records from Health Connect page by page and keeps those written by other apps.
            @JvmStatic
            fun readHealthConnectWeights(context: Context, client: HealthClient, entries: ArrayList<WeightEntry>): ArrayList<WeightEntry> {
                  // result is only filled after every page has been read, so a failure while
                  // paging returns an empty list after it is reported and logged.
                  val result = ArrayList<WeightEntry>()
                  try {
                        val recordType = HealthRecord::class
                        // The window ends at the current time and starts 30 days earlier;
                        // Instant.now() is read twice, so the two ends come from slightly
                        // different moments.
                        val range = TimeRange.between(Instant.now().minus(30, ChronoUnit.DAYS), Instant.now())
                        // An empty data-origin set puts no filter on source apps; records from
                        // this app are dropped later by package name instead.
                        val origins = HashSet<Recorder>()
                        val records = ArrayList<HealthRecord>()
                        var pageToken: String? = null
                        do {
                              // Arguments are the record type, the time range, the origins,
                              // ascending order, a page size of 5 and the previous page's token,
                              // which is null on the first pass to ask for the first page.
                              val request = ReadRequest(recordType, range, origins, true, 5, pageToken)
                              val response = BlockingRunner.run(ReadAction(client, request, 1)) as ReadResponse<HealthRecord>
                              // A null token in the response ends the loop, so records holds all
                              // pages before any filtering happens.
                              pageToken = response.pageToken
                              records.addAll(response.records)
                        } while (pageToken != null)
                        val packageName = context.packageName
                        for (record in records) {
                              // Records whose origin package is this app are skipped, so only
                              // records written by other apps are returned.
                              if (packageName != record.metadata.dataOrigin.packageName) {
                                    // -1 marks a remote record that has no local counterpart in
                                    // entries.
                                    var localId = -1L
                                    for (entry in entries) {
                                          if (entry.recordId == record.metadata.id) {
                                                localId = entry.localId
                                                break
                                          }
                                    }
                                    result.add(HealthConnectMappers.fromRecord(record, localId))
                              }
                        }
                  } catch (e: Exception) {
                        CrashReporter.report(e)
                        Log.e("WeightFunctions", "Health Connect readRecords failed", e)
                  }
                  return result
            }

            // Binary search for the largest text size whose width fits into the column.
            @JvmStatic
            fun fitTextSize(text: String, width: Int, paint: Paint, padding: Float): Float {
                  // A zero or negative width gives size 0, and createStatsBitmap then keeps that 0
                  // as its minimum.
                  if (width <= 0) {
                        return 0.0f
                  }
                  // available is the width minus the padding on both sides, e.g. width 200 and
                  // padding 8 give 184.
                  val available = width - padding * 2.0f
                  var high = 100.0f
                  var low = 2.0f
                  // The search runs between sizes 2 and 100 until the interval is at most 0.5
                  // wide; a size whose text reaches available becomes the upper bound, otherwise
                  // the lower one. paint.textSize is left at the last size tried, so callers set
                  // their own size afterwards.
                  while (high - low > 0.5f) {
                        val mid = (high + low) / 2.0f
                        paint.textSize = mid
                        if (paint.measureText(text) >= available) {
                              high = mid
                              continue
                        }
                        low = mid
                  }
                  // low is capped at available and truncated; e.g. low 37.8 gives 37, text that
                  // fits even at 100 ends near 99, and text too wide at size 2 still returns 2
                  // because low never moved.
                  return (if (!(low > available)) low else available).toInt().toFloat()
            }

            /**
             * Resolves attr through the context's theme, following references; returns null when
             * the theme has no value for it.
             */
            @JvmStatic
            fun resolveAttribute(context: Context, attr: Int): TypedValue? {
                  val value = TypedValue()
                  if (context.theme.resolveAttribute(attr, value, true)) {
                        return value
                  }
                  return null
            }

            @JvmStatic
            fun getBooleanAttribute(context: Context, attr: Int, defaultValue: Boolean): Boolean {
                  var result = defaultValue
                  val value = resolveAttribute(context, attr)
                  // Only a value of boolean type counts; an unset attribute or one of any other
                  // type leaves defaultValue.
                  if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
                        result = value.data != 0
                  }
                  return result
            }

            /**
             * Same lookup as resolveAttribute, but a missing attribute throws
             * IllegalArgumentException naming the component and the attribute's resource name.
             */
            @JvmStatic
            fun resolveOrThrow(context: Context, attr: Int, componentName: String?): TypedValue {
                  val value = resolveAttribute(context, attr)
                  if (value == null) {
                        throw IllegalArgumentException(String.format("%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                              componentName, context.resources.getResourceName(attr)))
                  }
                  return value
            }

            /**
             * Returns null below API 26 or when the insert fails; otherwise a WeightEntry linking
             * the new record id to measurement.id, with measurement.date used for both date
             * fields.
             */
            @JvmStatic
            fun insertWeight(context: Context, client: HealthClient, measurement: BodyMeasurement): WeightEntry? {
                  if (Build.VERSION.SDK_INT >= 26) {
                        val date = measurement.date
                        val modified = measurement.modifiedDate
                        // DateUtils gives the offset in milliseconds and ZoneOffset wants seconds,
                        // e.g. 7200000 ms becomes +02:00.
                        val offset = ZoneOffset.ofTotalSeconds((DateUtils.getTimeZoneOffset() / 1000L).toInt())
                        val time = Instant.ofEpochMilli(date)
                        date.toString()
                        val mass = MassValue.kilograms(measurement.weight)
                        val origin = Recorder("Mivatec")
                        val lastModified = Instant.ofEpochMilli(modified)
                        // The measurement date in epoch milliseconds, as text, is the client
                        // record id; manualEntry pairs it with modifiedDate and the device.
                        val clientRecordId = date.toString()
                        // The device type is 1 when the system reports the watch hardware feature
                        // and 2 otherwise.
                        val deviceType = if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) 1 else 2
                        val model = Build.MODEL
                        val manufacturer = Build.MANUFACTURER
                        val device = DeviceInfo(deviceType, manufacturer, model)
                        val metadata = WeightMetadata.manualEntry(clientRecordId, modified, device)
                        val record = HealthRecord(time, offset, mass, metadata)
                        val records = LinkedList<HealthRecord>()
                        records.add(record)
                        try {
                              // Exactly one record is sent, so the first id in the response
                              // belongs to it; any failure is reported and logged and falls
                              // through to the null return.
                              val recordId = (BlockingRunner.run(InsertAction(client, records, 1)) as InsertResponse).recordIdsList[0]
                              return WeightEntry(null, recordId, measurement.id, null, measurement.date, measurement.date, measurement.modifiedDate, "WeightRecord")
                        } catch (e: Exception) {
                              CrashReporter.report(e)
                              Log.e("WeightFunctions", "Health Connect insertRecords failed", e)
                        }
                  }
                  return null
            }

            /**
             * Replaces the chosen file with a JSON array built from entries, so readWeightFile
             * with the same isImport flag reads it back; entries for which toJson returns null are
             * left out.
             */
            @JvmStatic
            fun writeWeightFile(context: Context, entries: ArrayList<WeightEntry>, isImport: Boolean) {
                  val filesDir = context.filesDir
                  val file = if (isImport) {
                        File(filesDir, "hc_weight_import.json")
                  } else {
                        File(filesDir, "hc_weight_export.json")
                  }
                  try {
                        if (file.exists()) {
                              file.delete()
                        }
                        val array = JSONArray()
                        for (entry in entries) {
                              val json: JSONObject? = HealthConnectMappers.toJson(entry)
                              if (json != null) {
                                    array.put(json)
                              }
                        }
                        val stream = FileOutputStream(file)
                        // Kotlin's toByteArray encodes as UTF-8 by default, matching the charset
                        // readWeightFile decodes with.
                        stream.write(array.toString().toByteArray())
                        stream.close()
                  } catch (e: Exception) {
                        CrashReporter.report(e)
                        Log.e("WeightFunctions", "Error writing hc_weight_import or hc_weight_export file", e)
                  }
            }

            // Before API 19 the suppressed exception is attached through reflection.
            @JvmStatic
            fun addSuppressed(e: Throwable, exception: Throwable) {
                  // An exception is never added to itself; when the SDK level is unknown (null)
                  // the direct addSuppressed call is used.
                  if (e !== exception) {
                        val sdkInt = AndroidVersion.sdkInt
                        if (sdkInt != null && sdkInt < 19) {
                              val method = ReflectionCache.addSuppressedMethod
                              // When the reflective method could not be looked up, nothing is
                              // attached.
                              method?.invoke(e, exception)
                        } else {
                              e.addSuppressed(exception)
                        }
                  }
            }

            /**
             * Writes count question marks separated by commas, e.g. 3 gives ?,?,?; a zero or
             * negative count appends nothing.
             */
            @JvmStatic
            fun appendPlaceholders(count: Int, builder: StringBuilder) {
                  for (i in 0 until count) {
                        builder.append("?")
                        if (i < count - 1) {
                              builder.append(",")
                        }
                  }
            }

            @JvmStatic
            fun decodeZigZagInt(value: Int): Int {
                  // Undoes zigzag encoding, where the low bit holds the sign and the rest the
                  // magnitude: 0 gives 0, 1 gives -1, 2 gives 1, 3 gives -2.
                  return -(value and 1) xor (value ushr 1)
            }

            @JvmStatic
            fun decodeZigZagLong(value: Long): Long {
                  // Same mapping on 64 bits, e.g. 5 gives -3.
                  return -(value and 1L) xor (value ushr 1)
            }

            /**
             * Integer division with an explicit RoundingMode; a zero divisor throws
             * ArithmeticException before dividing.
             */
            @JvmStatic
            fun divide(dividend: Int, divisor: Int, mode: RoundingMode): Int {
                  if (divisor == 0) {
                        throw ArithmeticException("/ by zero")
                  }
                  // Kotlin division truncates toward zero, so quotient is already the DOWN result
                  // and remainder takes the dividend's sign.
                  var quotient = dividend / divisor
                  val remainder = dividend - divisor * quotient
                  if (remainder == 0) {
                        return quotient
                  }
                  // The xor's top bit is spread across the word by the signed shift and or-ed with
                  // 1, giving +1 when dividend and divisor share a sign and -1 otherwise: the
                  // direction that moves the quotient away from zero.
                  val signum = ((dividend xor divisor) shr 31) or 1
                  val increment = when (mode) {
                        RoundingMode.UNNECESSARY -> {
                              // remainder is never 0 at this point because of the early return, so
                              // this mode always throws here.
                              if (remainder != 0) {
                                    throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                              }
                              false
                        }
                        RoundingMode.DOWN -> false
                        RoundingMode.FLOOR -> signum < 0
                        RoundingMode.UP -> true
                        RoundingMode.CEILING -> signum > 0
                        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                              val absRemainder = Math.abs(remainder)
                              // Compares |remainder| with half of |divisor| without dividing:
                              // positive means above half, 0 a tie. E.g. -7 / 2 gives quotient -3,
                              // remainder -1 and 1 - (2 - 1) = 0; HALF_EVEN then moves to -4
                              // because -3 is odd, and HALF_DOWN stays at -3.
                              val cmpRemToHalfDivisor = absRemainder - (Math.abs(divisor) - absRemainder)
                              if (cmpRemToHalfDivisor == 0) {
                                    mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (quotient and 1) != 0)
                              } else {
                                    cmpRemToHalfDivisor > 0
                              }
                        }
                        else -> throw AssertionError()
                  }
                  // Adding signum moves the truncated quotient one unit away from zero, e.g. 7 / 2
                  // with UP gives 4.
                  if (increment) {
                        quotient += signum
                  }
                  return quotient
            }

            /**
             * A resolved attribute that points at a color resource is loaded from it, otherwise
             * its raw data is used as the color; an unresolved attribute gives defaultColor.
             */
            @JvmStatic
            fun getColorAttribute(context: Context, attr: Int, defaultColor: Int): Int {
                  val value = resolveAttribute(context, attr)
                  val color: Int? = if (value != null) {
                        val resourceId = value.resourceId
                        if (resourceId != 0) ContextCompat.getColor(context, resourceId) else value.data
                  } else {
                        null
                  }
                  return color ?: defaultColor
            }

            @JvmStatic
            fun resolveColor(view: View, attr: Int): Int {
                  val context = view.context
                  val value = resolveOrThrow(view.context, attr, view.javaClass.canonicalName)
                  val resourceId = value.resourceId
                  return if (resourceId != 0) ContextCompat.getColor(context, resourceId) else value.data
            }

            @JvmStatic
            @Throws(FileNotFoundException::class)
            fun getFileName(context: Context, uri: Uri): String {
                  // Only the display-name column is requested; a null or empty cursor ends in
                  // FileNotFoundException carrying the uri, and use closes the cursor on the early
                  // return too.
                  val cursor = context.contentResolver.query(uri, arrayOf("_display_name"), null, null, null)
                  cursor?.use {
                        if (it.moveToFirst()) {
                              val name: String = it.getString(it.getColumnIndex("_display_name"))
                              return name
                        }
                  }
                  throw FileNotFoundException(TextHelpers.prefix(uri, "Could not resolve filename of "))
            }

            @JvmStatic
            @Synchronized
            fun getInstance(): SharedInstance {
                  if (instance == null) {
                        instance = SharedInstance()
                  }
                  return instance!!
            }

            @JvmStatic
            fun getJavaClass(kClass: KClass<*>): Class<*> {
                  // Reads the Java class behind a class-based KClass through its jClass property.
                  return (kClass as ClassBasedDeclarationContainer).jClass
            }

            // Maps primitive classes to their boxed counterparts.
            @JvmStatic
            fun getJavaObjectType(kClass: KClass<*>): Class<*> {
                  var type: Class<*> = (kClass as ClassBasedDeclarationContainer).jClass
                  // Non-primitive classes come back unchanged; a primitive such as int is swapped
                  // for its boxed class, here java.lang.Integer.
                  if (!type.isPrimitive) {
                        return type
                  }
                  when (type.name) {
                        "double" -> type = java.lang.Double::class.java
                        "int" -> type = java.lang.Integer::class.java
                        "byte" -> type = java.lang.Byte::class.java
                        "char" -> type = java.lang.Character::class.java
                        "long" -> type = java.lang.Long::class.java
                        "void" -> type = java.lang.Void::class.java
                        "boolean" -> type = java.lang.Boolean::class.java
                        "float" -> type = java.lang.Float::class.java
                        "short" -> type = java.lang.Short::class.java
                        else -> {}
                  }
                  return type
            }

            @JvmStatic
            fun getDatabaseWrapper(refHolder: DatabaseHolder, sqLiteDatabase: SQLiteDatabase): DatabaseRef {
                  var wrapper = refHolder.database
                  // The holder caches one wrapper; it is replaced only when missing or bound to a
                  // different SQLiteDatabase, so repeated calls with the same database reuse it.
                  if (wrapper == null || wrapper.delegate != sqLiteDatabase) {
                        wrapper = DatabaseRef(sqLiteDatabase)
                        refHolder.database = wrapper
                  }
                  return wrapper
            }

            // True when the relative luminance of the color is above 0.5.
            @JvmStatic
            fun isLightColor(color: Int): Boolean {
                  // Color 0, fully transparent black, returns false without any computation; for
                  // other colors the alpha channel plays no part.
                  if (color != 0) {
                        // The three-slot buffer comes from ColorMath.tempArray and is stored there
                        // on first use, so later calls write into the same array.
                        val tempArray = ColorMath.tempArray
                        var xyz = tempArray.get()
                        if (xyz == null) {
                              xyz = DoubleArray(3)
                              tempArray.set(xyz)
                        }
                        val red = Color.red(color)
                        val green = Color.green(color)
                        val blue = Color.blue(color)
                        if (xyz.size != 3) {
                              throw IllegalArgumentException("outXyz must have a length of 3.")
                        }
                        // Each channel is scaled from 0..255 to 0..1 and linearised with the sRGB
                        // curve: values below 0.04045 are divided by 12.92, larger ones become ((c
                        // + 0.055) / 1.055)^2.4.
                        val redLinear = red / 255.0
                        val r = if (redLinear < 0.04045) {
                              redLinear / 12.92
                        } else {
                              Math.pow((redLinear + 0.055) / 1.055, 2.4)
                        }
                        val greenLinear = green / 255.0
                        val g = if (greenLinear < 0.04045) {
                              greenLinear / 12.92
                        } else {
                              Math.pow((greenLinear + 0.055) / 1.055, 2.4)
                        }
                        val blueLinear = blue / 255.0
                        val b = if (blueLinear < 0.04045) {
                              blueLinear / 12.92
                        } else {
                              Math.pow((blueLinear + 0.055) / 1.055, 2.4)
                        }
                        // The three rows use the sRGB-to-XYZ coefficients; only xyz[1], built with
                        // the luminance weights 0.2126, 0.7152 and 0.0722, decides the result,
                        // while X and Z are only stored in the buffer.
                        xyz[0] = MathHelpers.scaleSum(b, 0.1805, 0.3576 * g + 0.4124 * r, 100.0)
                        xyz[1] = MathHelpers.scaleSum(b, 0.0722, 0.7152 * g + 0.2126 * r, 100.0)
                        val luminance = xyz[1]
                        xyz[2] = MathHelpers.scaleSum(b, 0.9505, g * 0.1192 + r * 0.0193, 100.0)
                        // The luminance is divided by 100 before the comparison, so exactly 0.5
                        // still counts as dark.
                        if (luminance / 100.0 > 0.5) {
                              return true
                        }
                  }
                  return false
            }

            @JvmStatic
            fun isInForeground(): Boolean {
                  // Fills the info for this process and accepts importance 100, 125 or 200, the
                  // foreground, foreground-service and visible levels of RunningAppProcessInfo.
                  val info = ActivityManager.RunningAppProcessInfo()
                  ActivityManager.getMyMemoryState(info)
                  val importance = info.importance
                  return importance == 100 || importance == 125 || importance == 200
            }

            @JvmStatic
            fun isProviderEnabled(context: Context): Boolean {
                  // A new ServiceSelector for the app's own provider name is built on every call,
                  // and its isAvailable answer is returned.
                  return ServiceSelector(context, "Mivatec").isAvailable()
            }

            // Whether the user is signed in to the app's own backend account.
            @JvmStatic
            fun hasCredentials(context: Context): Boolean {
                  return ServiceSelector(context, "Mivatec").isLoggedIn()
            }

            @JvmStatic
            fun layerColor(fraction: Float, background: Int, overlay: Int): Int {
                  // The overlay's alpha is scaled by fraction and rounded before compositing over
                  // background, e.g. fraction 0.5 on alpha 255 gives 128, since 127.5 rounds up.
                  return ColorMath.compositeColors(ColorMath.setAlpha(overlay, Math.round(Color.alpha(overlay) * fraction)), background)
            }

            @JvmStatic
            fun log2(x: Int, mode: RoundingMode): Int {
                  // A zero or negative x throws IllegalArgumentException before any mode is looked
                  // at.
                  if (x <= 0) {
                        throw IllegalArgumentException(MathHelpers.wrapNumber(x, "x (", ") must be > 0"))
                  }
                  when (mode) {
                        RoundingMode.UNNECESSARY -> {
                              // Passes only when x is a power of two, because x - 1 and x then
                              // share no bits; the exact answer comes from the shared return at
                              // the end.
                              if (!(x > 0 && (x - 1 and x) == 0)) {
                                    throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                              }
                        }
                        // DOWN and FLOOR fall through to the bit-length formula: x = 10 has 28
                        // leading zeros, so 31 - 28 = 3.
                        RoundingMode.DOWN, RoundingMode.FLOOR -> {}
                        // Uses the bit length of x - 1: x = 10 gives 32 - 28 = 4, x = 8 gives 32 -
                        // 29 = 3, and x = 1 gives 0 since 0 has 32 leading zeros.
                        RoundingMode.UP, RoundingMode.CEILING -> return 32 - Integer.numberOfLeadingZeros(x - 1)
                        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                              // The subtraction's sign bit, moved down to bit 0 by ushr 31, adds 1
                              // to the floor result exactly when x lies above the threshold for
                              // its bit length.
                              val leadingZeros = Integer.numberOfLeadingZeros(x)
                              // compares x with the square root of two scaled to the same bit length
                              return 31 - leadingZeros + (((-1257966797 ushr leadingZeros) - x) ushr 31)
                        }
                        else -> throw AssertionError()
                  }
                  return 31 - Integer.numberOfLeadingZeros(x)
            }

            // Draws a banner with a title, a caption line and one column per value/label pair.
            @JvmStatic
            fun createStatsBitmap(context: Context, width: Int, values: Array<Array<String>>?, title: String, subtitle: String): Bitmap? {
                  var text = title
                  // A zero or negative width returns null before any bitmap is allocated.
                  if (width <= 0) {
                        return null
                  }
                  val bannerWidth = width.toFloat()
                  // The banner is a fifth as tall as it is wide and the padding is 2% of the
                  // width, e.g. width 1000 gives height 200 and padding 20.
                  val height = bannerWidth * 0.2f
                  val padding = bannerWidth * 0.02f
                  // Every value/label pair gets an equal column, e.g. 1000 wide with 4 pairs gives
                  // 250; an empty array turns the infinite quotient into Int.MAX_VALUE, but then
                  // no column is drawn.
                  val columnWidth = if (values != null) {
                        (width.toDouble() / values.size).toInt()
                  } else {
                        0
                  }
                  // The starting sizes are about 1/6 and 7/30 of the height, e.g. about 33 and 47
                  // for height 200; the fitting loop can only lower them.
                  var labelSize = height * 0.16666f
                  var valueSize = height * 0.23333f
                  val valuePaint = Paint()
                  valuePaint.isAntiAlias = true
                  valuePaint.color = ContextCompat.getColor(context, 2131100507)
                  val style = Paint.Style.FILL
                  valuePaint.style = style
                  val labelPaint = Paint()
                  labelPaint.isAntiAlias = true
                  labelPaint.color = ContextCompat.getColor(context, 2131100506)
                  labelPaint.style = style
                  val linePaint = Paint()
                  linePaint.isAntiAlias = true
                  linePaint.color = ContextCompat.getColor(context, 2131100585)
                  linePaint.style = Paint.Style.STROKE
                  linePaint.strokeWidth = 5.0f
                  val shade = Color.argb(60, 0, 0, 0)
                  val bitmap = Bitmap.createBitmap(width, height.toInt(), Bitmap.Config.ARGB_8888)
                  val canvas = Canvas(bitmap)
                  // The whole banner is tinted with black at alpha 60, and the 5 px top line is
                  // centred half a stroke down so all of it lands inside the bitmap.
                  canvas.drawColor(shade)
                  canvas.drawLine(0.0f, linePaint.strokeWidth / 2.0f, bannerWidth, linePaint.strokeWidth / 2.0f, linePaint)
                  // With values null the banner holds only the tint and the top line; title and
                  // subtitle are drawn only inside this branch.
                  if (values != null) {
                        for (row in values) {
                              val value = row[0]
                              val label = row[1]
                              val valueFit = fitTextSize(value, columnWidth, valuePaint, padding)
                              val labelFit = fitTextSize(label, columnWidth, labelPaint, padding)
                              // The smallest fitted size over all columns wins, so every column
                              // shares one value size and one label size.
                              if (valueFit < valueSize) {
                                    valueSize = valueFit
                              }
                              if (labelFit < labelSize) {
                                    labelSize = labelFit
                              }
                        }
                        valuePaint.textSize = valueSize
                        labelPaint.textSize = labelSize
                        for (index in values.indices) {
                              val value = values[index][0]
                              val left = (index * columnWidth).toFloat()
                              val valueWidth = valuePaint.measureText(value)
                              val column = columnWidth.toFloat()
                              var labelX = 0.0f
                              // Each value is centred in its column with its baseline at half the
                              // height plus the value size; a column width of 0 puts it at x 0.
                              canvas.drawText(value, if (0.0f < column) (column - valueWidth) / 2.0f + left else 0.0f, 0.5f * height + valueSize, valuePaint)
                              val label = values[index][1]
                              val labelWidth = labelPaint.measureText(label)
                              if (0.0f < column) {
                                    labelX = (column - labelWidth) / 2.0f + left
                              }
                              // Labels are centred the same way, with their baseline at about 77%
                              // of the height plus the label size.
                              canvas.drawText(label, labelX, 0.76666003f * height + labelSize, labelPaint)
                        }
                        // A title wider than the padded width loses one character at a time until
                        // the rest plus "..." fits, or until nothing is left.
                        val maxTitleWidth = bannerWidth - padding * 2.0f
                        val ellipsisWidth = valuePaint.measureText("...")
                        var length = title.length
                        var titleWidth = valuePaint.measureText(title, 0, length)
                        if (titleWidth > maxTitleWidth) {
                              while (titleWidth + ellipsisWidth > maxTitleWidth && length > 0) {
                                    length--
                                    titleWidth = valuePaint.measureText(title, 0, length)
                              }
                              text = title.substring(0, length) + "..."
                        }
                        // The title sits near the top and the caption, a string resource followed
                        // by subtitle, just below it, both centred across the full banner width.
                        canvas.drawText(text, (bannerWidth - valuePaint.measureText(text)) / 2.0f, 0.03333f * height + valueSize, valuePaint)
                        val caption = context.getString(2131952276) + " " + subtitle
                        canvas.drawText(caption, (bannerWidth - labelPaint.measureText(caption)) / 2.0f, height * 0.29999f + labelSize, labelPaint)
                  }
                  return bitmap
            }

            // Draws the given bitmap inside a framed square on the left of a banner.
            @JvmStatic
            fun createOverlayBitmap(context: Context, width: Int, bitmap: Bitmap?): Bitmap? {
                  // A zero or negative width returns null before any bitmap is allocated.
                  if (width <= 0) {
                        return null
                  }
                  val bannerWidth = width.toFloat()
                  // The height is a fifth of the width, truncated; margin is 2% of the width and
                  // also serves as the frame's corner radius.
                  val height = (0.2f * bannerWidth).toInt()
                  val margin = bannerWidth * 0.02f
                  val paint = Paint()
                  paint.isAntiAlias = true
                  val shade = Color.argb(60, 0, 0, 0)
                  val fillPaint = Paint()
                  fillPaint.isAntiAlias = true
                  fillPaint.color = shade
                  fillPaint.style = Paint.Style.FILL
                  val borderPaint = Paint()
                  borderPaint.isAntiAlias = true
                  borderPaint.color = ContextCompat.getColor(context, 2131100507)
                  borderPaint.style = Paint.Style.STROKE
                  borderPaint.strokeWidth = 5.0f
                  // Without an image the returned banner stays fully transparent; the tint is
                  // drawn only inside the frame, not across the banner.
                  val banner = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                  val canvas = Canvas(banner)
                  if (bitmap != null) {
                        val size = height.toFloat()
                        val frameEnd = size - margin
                        // The frame is a square at the left edge, from margin to height minus
                        // margin on both axes, filled with the tint and outlined with a 5 px
                        // stroke.
                        val frame = RectF(margin, margin, frameEnd, frameEnd)
                        canvas.drawRoundRect(frame, margin, margin, fillPaint)
                        canvas.drawRoundRect(frame, margin, margin, borderPaint)
                        val source = Rect()
                        source.top = 0
                        source.left = 0
                        source.right = bitmap.width
                        source.bottom = bitmap.height
                        val target = RectF()
                        // The whole image is scaled into a square inset by twice the margin, so
                        // its aspect ratio is not kept; e.g. width 1000 gives height 200, margin
                        // 20 and a target from 40 to 160.
                        val inset = margin * 2.0f
                        target.left = inset
                        target.right = size - inset
                        val targetEnd = target.right
                        target.top = inset
                        target.bottom = targetEnd
                        canvas.drawBitmap(bitmap, source, target, paint)
                  }
                  return banner
            }
      }

      /**
       * Both Callback hooks are empty here, so subclasses that need them must override.
       */
      override fun start() {}

      override fun finish() {}

      /**
       * Returns the first index at or after start whose character passes matches, or -1; start
       * goes through Preconditions2.checkPositionIndex against the length before the scan, and
       * start equal to the length returns -1.
       */
      open fun indexIn(sequence: CharSequence, start: Int): Int {
            var index = start
            val length = sequence.length
            Preconditions2.checkPositionIndex(index, length)
            while (index < length) {
                  if (matches(sequence[index])) {
                        return index
                  }
                  index++
            }
            return -1
      }

      /**
       * Decides which characters indexIn stops at; it is called once per scanned character, in
       * order.
       */
      abstract fun matches(c: Char): Boolean

      // The emoji font loader's result: the typeface with its emoji metadata.
      abstract fun onEvent(metadata: FormPart)

      abstract fun handleError(error: Throwable)

      abstract fun handleRow(row: DatabaseRow)

      abstract fun putNext(waiter: Waiter, next: Waiter?)

      abstract fun putThread(waiter: Waiter, thread: Thread?)

      abstract fun casListeners(future: Sync, expect: Node?, update: Node?): Boolean

      abstract fun casValue(future: Sync, expect: Any?, update: Any?): Boolean

      abstract fun casWaiters(future: Sync, expect: Waiter?, update: Waiter?): Boolean
}
