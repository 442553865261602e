/*
 * Holds one user's gender, height, weight, age and birthday, and turns them into reference limits
 * for body-measure zones. The constructor fills the fields from the default shared preferences and
 * from the latest stored weight. Each field has its own read-write lock, and the getters and
 * setters take it. For ages 20 and up, the zone methods use fixed per-gender limits. For ages 5 to
 * 19 they compute limits from the age in months with the LMS formula over a per-gender table, and
 * the scaled variants multiply limits by height squared. saveWeight hands a new measurement record
 * to a background task and updates the cached weight.
 */
package app.workout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.billing.model.MatDbProviderUtils;
import app.filebrowser.BackgroundTask;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;

import com.mivatec.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import static java.lang.Math.pow;

/**
 * Info about the user: gender, height, weight, birthday and age.
 */
public final class UserProfile {
    /**
     * Gender code: 0 and 1 pick the male and female tables; 2, set by the constructor for any
     * other stored value, makes most lookups return null.
     */
    public int gender;
    /**
     * Height as the stored preference value divided by 100; an absent preference gives -1 / 100 =
     * -0.01, which getScaledZoneBounds rejects as not positive.
     */
    public float height;
    public float weight;
    /**
     * Whole years from diffYmd, or -1 when no birthday is stored or it fails to parse; -1 falls
     * below every age threshold, so the zone methods return null.
     */
    public int age;
    /**
     * Birthday in epoch milliseconds, or -1 when unknown; computeLmsPercentiles derives the age in
     * months from it.
     */
    public long birthdayMillis;
    public final Context context;

    /**
     * One lock per field, so a method that reads age and then gender takes two separate read
     * locks, one after the other, not one shared snapshot.
     */
    public final ReentrantReadWriteLock genderLock;
    public final ReentrantReadWriteLock heightLock;
    public final ReentrantReadWriteLock ageLock;
    public final ReentrantReadWriteLock birthdayLock;
    public final ReentrantReadWriteLock weightLock;


    /**
     * Four fixed limits for male users aged 20 and up, in the same units as the LMS results;
     * getZoneBounds uses only the first two.
     */
    public static final double [] maleBandValues={20,25,30,40};
    /**
     * Female counterpart of maleBandValues, used by the same methods for gender 1.
     */
    public static final double [] femaleBandValues={19,24,30,40};
    /**
     * One {L, M, S} row per age in months, from 61 to 228 as the trailing labels show, so the row
     * index is months - 61; the last row also serves months 229 to 240.
     */
    public static final double[][] femaleLmsTable = new double[][] {
            {-0.8886, 15.2441, 0.09692}, //61
            {-0.9068, 15.2434, 0.09738}, //62
            {-0.9248, 15.2433, 0.09783}, //63
            {-0.9427, 15.2438, 0.09829}, //64
            {-0.9605, 15.2448, 0.09875}, //65
            {-0.9780, 15.2464, 0.09920}, //66
            {-0.9954, 15.2487, 0.09966}, //67
            {-1.0126, 15.2516, 0.10012}, //68
            {-1.0296, 15.2551, 0.10058}, //69
            {-1.0464, 15.2592, 0.10104}, //70
            {-1.0630, 15.2641, 0.10149}, //71
            {-1.0794, 15.2697, 0.10195}, //72
            {-1.0956, 15.2760, 0.10241}, //73
            {-1.1115, 15.2831, 0.10287}, //74
            {-1.1272, 15.2911, 0.10333}, //75
            {-1.1427, 15.2998, 0.10379}, //76
            {-1.1579, 15.3095, 0.10425}, //77
            {-1.1728, 15.3200, 0.10471}, //78
            {-1.1875, 15.3314, 0.10517}, //79
            {-1.2019, 15.3439, 0.10562}, //80
            {-1.2160, 15.3572, 0.10608}, //81
            {-1.2298, 15.3717, 0.10654}, //82
            {-1.2433, 15.3871, 0.10700}, //83
            {-1.2565, 15.4036, 0.10746}, //84
            {-1.2693, 15.4211, 0.10792}, //85
            {-1.2819, 15.4397, 0.10837}, //86
            {-1.2941, 15.4593, 0.10883}, //87
            {-1.3060, 15.4798, 0.10929}, //88
            {-1.3175, 15.5014, 0.10974}, //89
            {-1.3287, 15.5240, 0.11020}, //90
            {-1.3395, 15.5476, 0.11065}, //91
            {-1.3499, 15.5723, 0.11110}, //92
            {-1.3600, 15.5979, 0.11156}, //93
            {-1.3697, 15.6246, 0.11201}, //94
            {-1.3790, 15.6523, 0.11246}, //95
            {-1.3880, 15.6810, 0.11291}, //96
            {-1.3966, 15.7107, 0.11335}, //97
            {-1.4047, 15.7415, 0.11380}, //98
            {-1.4125, 15.7732, 0.11424}, //99
            {-1.4199, 15.8058, 0.11469}, //100
            {-1.4270, 15.8394, 0.11513}, //101
            {-1.4336, 15.8738, 0.11557}, //102
            {-1.4398, 15.9090, 0.11601}, //103
            {-1.4456, 15.9451, 0.11644}, //104
            {-1.4511, 15.9818, 0.11688}, //105
            {-1.4561, 16.0194, 0.11731}, //106
            {-1.4607, 16.0575, 0.11774}, //107
            {-1.4650, 16.0964, 0.11816}, //108
            {-1.4688, 16.1358, 0.11859}, //109
            {-1.4723, 16.1759, 0.11901}, //110
            {-1.4753, 16.2166, 0.11943}, //111
            {-1.4780, 16.2580, 0.11985}, //112
            {-1.4803, 16.2999, 0.12026}, //113
            {-1.4823, 16.3425, 0.12067}, //114
            {-1.4838, 16.3858, 0.12108}, //115
            {-1.4850, 16.4298, 0.12148}, //116
            {-1.4859, 16.4746, 0.12188}, //117
            {-1.4864, 16.52, 0.12228}, //118
            {-1.4866, 16.5663, 0.12268}, //119
            {-1.4864, 16.6133, 0.12307}, //120
            {-1.4859, 16.6612, 0.12346}, //121
            {-1.4851, 16.71, 0.12384}, //122
            {-1.4839, 16.7595, 0.12422}, //123
            {-1.4825, 16.81, 0.12460}, //124
            {-1.4807, 16.8614, 0.12497}, //125
            {-1.4787, 16.9136, 0.12534}, //126
            {-1.4763, 16.9667, 0.12571}, //127
            {-1.4737, 17.0208, 0.12607}, //128
            {-1.4708, 17.0757, 0.12643}, //129
            {-1.4677, 17.1316, 0.12678}, //130
            {-1.4642, 17.1883, 0.12713}, //131
            {-1.4606, 17.2459, 0.12748}, //132
            {-1.4567, 17.3044, 0.12782}, //133
            {-1.4526, 17.3637, 0.12816}, //134
            {-1.4482, 17.4238, 0.12849}, //135
            {-1.4436, 17.4847, 0.12882}, //136
            {-1.4389, 17.5464, 0.12914}, //137
            {-1.4339, 17.6088, 0.12946}, //138
            {-1.4288, 17.6719, 0.12978}, //139
            {-1.4235, 17.7357, 0.13009}, //140
            {-1.4180, 17.8001, 0.13040}, //141
            {-1.4123, 17.8651, 0.13070}, //142
            {-1.4065, 17.9306, 0.13099}, //143
            {-1.4006, 17.9966, 0.13129}, //144
            {-1.3945, 18.0630, 0.13158}, //145
            {-1.3883, 18.1297, 0.13186}, //146
            {-1.3819, 18.1967, 0.13214}, //147
            {-1.3755, 18.2639, 0.13241}, //148
            {-1.3689, 18.3312, 0.13268}, //149
            {-1.3621, 18.3986, 0.13295}, //150
            {-1.3553, 18.4660, 0.13321}, //151
            {-1.3483, 18.5333, 0.13347}, //152
            {-1.3413, 18.6006, 0.13372}, //153
            {-1.3341, 18.6677, 0.13397}, //154
            {-1.3269, 18.7346, 0.13421}, //155
            {-1.3195, 18.8012, 0.13445}, //156
            {-1.3121, 18.8675, 0.13469}, //157
            {-1.3046, 18.9335, 0.13492}, //158
            {-1.2970, 18.9991, 0.13514}, //159
            {-1.2894, 19.0642, 0.13537}, //160
            {-1.2816, 19.1289, 0.13559}, //161
            {-1.2739, 19.1931, 0.13580}, //162
            {-1.2661, 19.2567, 0.13601}, //163
            {-1.2583, 19.3197, 0.13622}, //164
            {-1.2504, 19.3820, 0.13642}, //165
            {-1.2425, 19.4437, 0.13662}, //166
            {-1.2345, 19.5045, 0.13681}, //167
            {-1.2266, 19.5647, 0.13700}, //168
            {-1.2186, 19.6240, 0.13719}, //169
            {-1.2107, 19.6824, 0.13738}, //170
            {-1.2027, 19.7400, 0.13756}, //171
            {-1.1947, 19.7966, 0.13774}, //172
            {-1.1867, 19.8523, 0.13791}, //173
            {-1.1788, 19.9070, 0.13808}, //174
            {-1.1708, 19.9607, 0.13825}, //175
            {-1.1629, 20.0133, 0.13841}, //176
            {-1.1549, 20.0648, 0.13858}, //177
            {-1.1470, 20.1152, 0.13873}, //178
            {-1.1390, 20.1644, 0.13889}, //179
            {-1.1311, 20.2125, 0.13904}, //180
            {-1.1232, 20.2595, 0.13920}, //181
            {-1.1153, 20.3053, 0.13934}, //182
            {-1.1074, 20.3499, 0.13949}, //183
            {-1.0996, 20.3934, 0.13963}, //184
            {-1.0917, 20.4357, 0.13977}, //185
            {-1.0838, 20.4769, 0.13991}, //186
            {-1.0760, 20.5170, 0.14005}, //187
            {-1.0681, 20.5560, 0.14018}, //188
            {-1.0603, 20.5938, 0.14031}, //189
            {-1.0525, 20.6306, 0.14044}, //190
            {-1.0447, 20.6663, 0.14057}, //191
            {-1.0368, 20.7008, 0.14070}, //192
            {-1.0290, 20.7344, 0.14082}, //193
            {-1.0212, 20.7668, 0.14094}, //194
            {-1.0134, 20.7982, 0.14106}, //195
            {-1.0055, 20.8286, 0.14118}, //196
            {-0.9977, 20.8580, 0.14130}, //197
            {-0.9898, 20.8863, 0.14142}, //198
            {-0.9819, 20.9137, 0.14153}, //199
            {-0.9740, 20.9401, 0.14164}, //200
            {-0.9661, 20.9656, 0.14176}, //201
            {-0.9582, 20.9901, 0.14187}, //202
            {-0.9503, 21.0138, 0.14198}, //203
            {-0.9423, 21.0367, 0.14208}, //204
            {-0.9344, 21.0587, 0.14219}, //205
            {-0.9264, 21.0801, 0.14230}, //206
            {-0.9184, 21.1007, 0.14240}, //207
            {-0.9104, 21.1206, 0.14250}, //208
            {-0.9024, 21.1399, 0.14261}, //209
            {-0.8944, 21.1586, 0.14271}, //210
            {-0.8863, 21.1768, 0.14281}, //211
            {-0.8783, 21.1944, 0.14291}, //212
            {-0.8703, 21.2116, 0.14301}, //213
            {-0.8623, 21.2282, 0.14311}, //214
            {-0.8542, 21.2444, 0.14320}, //215
            {-0.8462, 21.2603, 0.14330}, //216
            {-0.8382, 21.2757, 0.14340}, //217
            {-0.8301, 21.2908, 0.14349}, //218
            {-0.8221, 21.3055, 0.14359}, //219
            {-0.8140, 21.3200, 0.14368}, //220
            {-0.8060, 21.3341, 0.14377}, //221
            {-0.7980, 21.3480, 0.14386}, //222
            {-0.7899, 21.3617, 0.14396}, //223
            {-0.7819, 21.3752, 0.14405}, //224
            {-0.7738, 21.3884, 0.14414}, //225
            {-0.7658, 21.4014, 0.14423}, //226
            {-0.7577, 21.4143, 0.14432}, //227
            {-0.7496, 21.4269, 0.14441}  //228
    };
    /**
     * Male counterpart of femaleLmsTable with the same 168-row layout, indexed by months - 61.
     */
    public static final double [][] maleLmsTable= new double [][] {
            {-0.7387, 15.2641, 0.08390}, //61
            {-0.7621, 15.2616, 0.08414}, //62
            {-0.7856, 15.2604, 0.08439}, //63
            {-0.8089, 15.2605, 0.08464}, //64
            {-0.8322, 15.2619, 0.08490}, //65
            {-0.8554, 15.2645, 0.08516}, //66
            {-0.8785, 15.2684, 0.08543}, //67
            {-0.9015, 15.2737, 0.08570}, //68
            {-0.9243, 15.2801, 0.08597}, //69
            {-0.9471, 15.2877, 0.08625}, //70
            {-0.9697, 15.2965, 0.08653}, //71
            {-0.9921, 15.3062, 0.08682}, //72
            {-1.0144, 15.3169, 0.08711}, //73
            {-1.0365, 15.3285, 0.08741}, //74
            {-1.0584, 15.3408, 0.08771}, //75
            {-1.0801, 15.3540, 0.08802}, //76
            {-1.1017, 15.3679, 0.08833}, //77
            {-1.1230, 15.3825, 0.08865}, //78
            {-1.1441, 15.3978, 0.08898}, //79
            {-1.1649, 15.4137, 0.08931}, //80
            {-1.1856, 15.4302, 0.08964}, //81
            {-1.2060, 15.4473, 0.08998}, //82
            {-1.2261, 15.4650, 0.09033}, //83
            {-1.2460, 15.4832, 0.09068}, //84
            {-1.2656, 15.5019, 0.09103}, //85
            {-1.2849, 15.5210, 0.09139}, //86
            {-1.3040, 15.5407, 0.09176}, //87
            {-1.3228, 15.5608, 0.09213}, //88
            {-1.3414, 15.5814, 0.09251}, //89
            {-1.3596, 15.6023, 0.09289}, //90
            {-1.3776, 15.6237, 0.09327}, //91
            {-1.3953, 15.6455, 0.09366}, //92
            {-1.4126, 15.6677, 0.09406}, //93
            {-1.4297, 15.6903, 0.09445}, //94
            {-1.4464, 15.7133, 0.09486}, //95
            {-1.4629, 15.7368, 0.09526}, //96
            {-1.4790, 15.7606, 0.09567}, //97
            {-1.4947, 15.7848, 0.09609}, //98
            {-1.5101, 15.8094, 0.09651}, //99
            {-1.5252, 15.8344, 0.09693}, //100
            {-1.5399, 15.8597, 0.09735}, //101
            {-1.5542, 15.8855, 0.09778}, //102
            {-1.5681, 15.9116, 0.09821}, //103
            {-1.5817, 15.9381, 0.09864}, //104
            {-1.5948, 15.9651, 0.09907}, //105
            {-1.6076, 15.9925, 0.09951}, //106
            {-1.6199, 16.0205, 0.09994}, //107
            {-1.6318, 16.0490, 0.10038}, //108
            {-1.6433, 16.0781, 0.10082}, //109
            {-1.6544, 16.1078, 0.10126}, //110
            {-1.6651, 16.1381, 0.10170}, //111
            {-1.6753, 16.1692, 0.10214}, //112
            {-1.6851, 16.2009, 0.10259}, //113
            {-1.6944, 16.2333, 0.10303}, //114
            {-1.7032, 16.2665, 0.10347}, //115
            {-1.7116, 16.3004, 0.10391}, //116
            {-1.7196, 16.3351, 0.10435}, //117
            {-1.7271, 16.3704, 0.10478}, //118
            {-1.7341, 16.4065, 0.10522}, //119
            {-1.7407, 16.4433, 0.10566}, //120
            {-1.7468, 16.4807, 0.10609}, //121
            {-1.7525, 16.5189, 0.10652}, //122
            {-1.7578, 16.5578, 0.10695}, //123
            {-1.7626, 16.5974, 0.10738}, //124
            {-1.7670, 16.6376, 0.10780}, //125
            {-1.7710, 16.6786, 0.10823}, //126
            {-1.7745, 16.7203, 0.10865}, //127
            {-1.7777, 16.7628, 0.10906}, //128
            {-1.7804, 16.8059, 0.10948}, //129
            {-1.7828, 16.8497, 0.10989}, //130
            {-1.7847, 16.8941, 0.11030}, //131
            {-1.7862, 16.9392, 0.11070}, //132
            {-1.7873, 16.9850, 0.11110}, //133
            {-1.7881, 17.0314, 0.11150}, //134
            {-1.7884, 17.0784, 0.11189}, //135
            {-1.7884, 17.1262, 0.11228}, //136
            {-1.7880, 17.1746, 0.11266}, //137
            {-1.7873, 17.2236, 0.11304}, //138
            {-1.7861, 17.2734, 0.11342}, //139
            {-1.7846, 17.3240, 0.11379}, //140
            {-1.7828, 17.3752, 0.11415}, //141
            {-1.7806, 17.4272, 0.11451}, //142
            {-1.7780, 17.4799, 0.11487}, //143
            {-1.7751, 17.5334, 0.11522}, //144
            {-1.7719, 17.5877, 0.11556}, //145
            {-1.7684, 17.6427, 0.11590}, //146
            {-1.7645, 17.6985, 0.11623}, //147
            {-1.7604, 17.7551, 0.11656}, //148
            {-1.7559, 17.8124, 0.11688}, //149
            {-1.7511, 17.8704, 0.11720}, //150
            {-1.7461, 17.9292, 0.11751}, //151
            {-1.7408, 17.9887, 0.11781}, //152
            {-1.7352, 18.0488, 0.11811}, //153
            {-1.7293, 18.1096, 0.11841}, //154
            {-1.7232, 18.1710, 0.11869}, //155
            {-1.7168, 18.2330, 0.11898}, //156
            {-1.7102, 18.2955, 0.11925}, //157
            {-1.7033, 18.3586, 0.11952}, //158
            {-1.6962, 18.4221, 0.11979}, //159
            {-1.6888, 18.4860, 0.12005}, //160
            {-1.6811, 18.5502, 0.12030}, //161
            {-1.6732, 18.6148, 0.12055}, //162
            {-1.6651, 18.6795, 0.12079}, //163
            {-1.6568, 18.7445, 0.12102}, //164
            {-1.6482, 18.8095, 0.12125}, //165
            {-1.6394, 18.8746, 0.12148}, //166
            {-1.6304, 18.9398, 0.12170}, //167
            {-1.6211, 19.0050, 0.12191}, //168
            {-1.6116, 19.0701, 0.12212}, //169
            {-1.6020, 19.1351, 0.12233}, //170
            {-1.5921, 19.2000, 0.12253}, //171
            {-1.5821, 19.2648, 0.12272}, //172
            {-1.5719, 19.3294, 0.12291}, //173
            {-1.5615, 19.3937, 0.12310}, //174
            {-1.5510, 19.4578, 0.12328}, //175
            {-1.5403, 19.5217, 0.12346}, //176
            {-1.5294, 19.5853, 0.12363}, //177
            {-1.5185, 19.6486, 0.12380}, //178
            {-1.5074, 19.7117, 0.12396}, //179
            {-1.4961, 19.7744, 0.12412}, //180
            {-1.4848, 19.8367, 0.12428}, //181
            {-1.4733, 19.8987, 0.12443}, //182
            {-1.4617, 19.9603, 0.12458}, //183
            {-1.4500, 20.0215, 0.12473}, //184
            {-1.4382, 20.0823, 0.12487}, //185
            {-1.4263, 20.1427, 0.12501}, //186
            {-1.4143, 20.2026, 0.12514}, //187
            {-1.4022, 20.2621, 0.12528}, //188
            {-1.3900, 20.3211, 0.12541}, //189
            {-1.3777, 20.3796, 0.12554}, //190
            {-1.3653, 20.4376, 0.12567}, //191
            {-1.3529, 20.4951, 0.12579}, //192
            {-1.3403, 20.5521, 0.12591}, //193
            {-1.3277, 20.6085, 0.12603}, //194
            {-1.3149, 20.6644, 0.12615}, //195
            {-1.3021, 20.7197, 0.12627}, //196
            {-1.2892, 20.7745, 0.12638}, //197
            {-1.2762, 20.8287, 0.12650}, //198
            {-1.2631, 20.8824, 0.12661}, //199
            {-1.2499, 20.9355, 0.12672}, //200
            {-1.2366, 20.9881, 0.12683}, //201
            {-1.2233, 21.0400, 0.12694}, //202
            {-1.2098, 21.0914, 0.12704}, //203
            {-1.1962, 21.1423, 0.12715}, //204
            {-1.1826, 21.1925, 0.12726}, //205
            {-1.1688, 21.2423, 0.12736}, //206
            {-1.1550, 21.2914, 0.12746}, //207
            {-1.1410, 21.3400, 0.12756}, //208
            {-1.1270, 21.3880, 0.12767}, //209
            {-1.1129, 21.4354, 0.12777}, //210
            {-1.0986, 21.4822, 0.12787}, //211
            {-1.0843, 21.5285, 0.12797}, //212
            {-1.0699, 21.5742, 0.12807}, //213
            {-1.0553, 21.6193, 0.12816}, //214
            {-1.0407, 21.6638, 0.12826}, //215
            {-1.0260, 21.7077, 0.12836}, //216
            {-1.0112, 21.7510, 0.12845}, //217
            {-0.9962, 21.7937, 0.12855}, //218
            {-0.9812, 21.8358, 0.12864}, //219
            {-0.9661, 21.8773, 0.12874}, //220
            {-0.9509, 21.9182, 0.12883}, //221
            {-0.9356, 21.9585, 0.12893}, //222
            {-0.9202, 21.9982, 0.12902}, //223
            {-0.9048, 22.0374, 0.12911}, //224
            {-0.8892, 22.0760, 0.12920}, //225
            {-0.8735, 22.1140, 0.12930}, //226
            {-0.8578, 22.1514, 0.12939}, //227
            {-0.8419, 22.1883, 0.12948}  //228
    };
    /**
     * Fifteen rows for male ages 5 to 19, indexed by age - 5 in getBandRatios; age 12, for
     * example, picks row 7, {0.12, 0.23, 0.28}.
     */
    public static final double [][]maleSmallRatios=new double[][]{
            {0.12,0.19,0.23},
            {0.12,0.20,0.24},
            {0.13,0.20,0.25},
            {0.13,0.21,0.26},
            {0.13,0.22,0.27},
            {0.13,0.23,0.28},
            {0.13,0.23,0.28},
            {0.12,0.23,0.28},
            {0.12,0.22,0.27},
            {0.11,0.21,0.26},
            {0.10,0.21,0.25},
            {0.10,0.20,0.24},
            {0.10,0.20,0.24},
            {0.10,0.20,0.24},
            {0.09,0.20,0.24}
    };
    /**
     * Male ratio rows for ages 20 to 39, 40 to 59 and 60 up, picked by getBandRatios.
     */
    public static final double [] maleRatios20=new double[]{0.08,0.20,0.25};
    public static final double [] maleRatios40=new double[]{0.11,0.22,0.28};
    public static final double [] maleRatios60=new double[]{0.13,0.25,0.30};
    /**
     * Fifteen rows for female ages 5 to 19, labelled by age and indexed by age - 5.
     */
    public static final double [][] femaleSmallRatios=new double[][]{
    {0.14,0.22,0.26},//5
    {0.14,0.23,0.27},//6
    {0.15,0.25,0.29},//7
    {0.15,0.26,0.30},//8
    {0.16,0.27,0.31},//9
    {0.16,0.28,0.32},//10
    {0.16,0.29,0.33},//11
    {0.16,0.29,0.33},//12
    {0.16,0.29,0.33},//13
    {0.16,0.30,0.34},//14
    {0.16,0.30,0.34},//15
    {0.16,0.30,0.34},//16
    {0.16,0.30,0.35},//17
    {0.17,0.31,0.36},//18
    {0.19,0.32,0.37},//19
    };
    /**
     * Female ratio rows for ages 20 to 39, 40 to 59 and 60 up, picked by getBandRatios.
     */
    public static final double[]femaleRatios20=new double[]{0.210,0.33,0.39};
    public static final double[]femaleRatios40=new double[]{0.230,0.34,0.40};
    public static final double[]femaleRatios60=new double[]{0.240,0.36,0.42};
    /**
     * Five-value row that getSmallRatios returns for gender 0 or 1 at age 15 or below, including
     * the unknown age -1.
     */
    public static final double [] defaultRatios=new double[]{0.35,0.46,0.51,0.63,0.64};
    /**
     * Five-value rows that getSmallRatios returns above age 15 for gender 0 and 1 respectively.
     */
    public static final double[] maleRatios15=new double[]{0.35,0.43,0.52,0.57,0.62};
    public static final double []femaleRatios15=new double[]{0.35,0.41,0.48,0.53,0.57};
    /**
     * Returns three limits {M at z = -2, M at z = +1, M at z = +2} for an age between 61 and 240
     * months and gender 0 or 1, and null otherwise. Both calendars use the default time zone.
     * Example with male row 61: L = -0.7387, M = 15.2641, S = 0.0839 gives about 13.03, 16.65 and
     * 17.6.
     */
    public static double[] computeLmsPercentiles(long nowMillis, long birthdayMs,int gender) {
        Calendar now = new GregorianCalendar(Locale.US);
        now.setTimeInMillis(nowMillis);
        Calendar birthday = new GregorianCalendar(Locale.US);
        birthday.setTimeInMillis(birthdayMs);
        // Day of month is ignored, so the count is whole calendar months. A year difference of 10
        // and a month difference of -2 gives 118 months, which is row 118 - 61 = 57.
        int yearDiff = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        int monthDiff = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
        int ageInMonths = (yearDiff * 12) + (monthDiff);
        double [][] femaleTable = femaleLmsTable;
        double [][] maleTable = maleLmsTable;

        double[] ret = null;
        // Months 61 to 228 map straight to a table row; 229 to 240 go to the next branch, and
        // anything else leaves ret null.
        if (ageInMonths >= 5 * 12 + 1 && ageInMonths <= 19 * 12) {
            // LMS method: value = M * (1 + L * S * z)^(1 / L), or M * e^(S * z) for L == 0
            double L, M, S;
            double[] lms;
            if(gender==0){
                // In range, the index lies from 0 to 167, matching the 168 rows of each table.
                lms=maleTable[ageInMonths-(5 * 12 + 1)];
            }else if (gender==1){
                lms=femaleTable[ageInMonths-(5 * 12 + 1)];
            }else{
                // Any gender besides 0 and 1 leaves ret null, even inside the age range.
                lms=null;
            }
            if(lms!=null){
                L=lms[0];
                M=lms[1];
                S=lms[2];
                ret=new double[3];
                // With L = 0 the exponent 1 / L would be infinite, so that case uses the
                // exponential form.
                if(L!=0)
                {
                    // Each variable evaluates (1 + L·S·z)^(1/L) for z = -2, +1 and +2, and the
                    // results are then multiplied by M.
                    double gm2p3=pow(-2.0 * L * S + 1.0, 1.0 / L);
                    double p0p7=pow(     1.0 * L * S + 1.0, 1.0 / L);
                    double p2p3=pow(     2.0 * L * S + 1.0, 1.0 / L);
                    ret[0]= M * gm2p3;
                    ret[1]= M * p0p7;
                    ret[2]= M * p2p3;
                }else{
                    // The L = 0 limit of the LMS formula, M·e^(S·z), for the same three z values.
                    ret[0]= M * pow(Math.E,(-2.0 *S));
                    ret[1]= M * pow(Math.E,(1.0 * S));
                    ret[2]= M * pow(Math.E,(2.0 * S));
                }
            }
        } else if (ageInMonths > 19 * 12 && ageInMonths <= 20 * 12) {
            // Months 229 to 240 reuse the last row, month 228, so limits stay fixed through the
            // twentieth year.
            double L, M, S;
            double[] lms;
            if(gender==0){
                lms=maleTable[maleTable.length-1];
            }else if (gender==1){
                lms=femaleTable[femaleTable.length-1];
            }else{
                lms=null;
            }
            if(lms!=null){
                L=lms[0];
                M=lms[1];
                S=lms[2];
                ret=new double[3];
                if(L!=0)
                {
                    double gm2p3=pow(-2.0 * L * S + 1.0, 1.0 / L);
                    double p0p7=pow(     1.0 * L * S + 1.0, 1.0 / L);
                    double p2p3=pow(     2.0 * L * S + 1.0, 1.0 / L);
                    ret[0]= M * gm2p3;
                    ret[1]= M * p0p7;
                    ret[2]= M * p2p3;
                }else{
                    ret[0]= M * pow(Math.E,(-2.0 *S));
                    ret[1]= M * pow(Math.E,(1.0 * S));
                    ret[2]= M * pow(Math.E,(2.0 * S));
                }
            }
        }
        // Null when the month count is outside 61 to 240 or the gender is neither 0 nor 1; every
        // caller checks for null or passes it on.
        return ret;
    }
    /**
     * The locks must be created before the setters below run, because every setter takes one; the
     * sentinel defaults come next, so any field that a later step fails to fill keeps its
     * "unknown" value.
     */
    public UserProfile(Context context){
        this.context=context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        MatDbProviderUtils matDb=new MatDbProviderUtils(context);
        weightLock =new ReentrantReadWriteLock();
        heightLock =new ReentrantReadWriteLock();
        genderLock =new ReentrantReadWriteLock();
        birthdayLock =new ReentrantReadWriteLock();
        ageLock=new ReentrantReadWriteLock();
        // -1 marks age, height, weight and birthday as unknown; gender 2 marks it as neither 0 nor
        // 1.
        this.age=-1;
        this.gender=2;
        this.height=-1;
        this.weight=-1;
        this.birthdayMillis=-1;
        // An absent gender preference reads as "0", so a user with no setting is treated as gender
        // 0, not as unknown.
        String genderVal = pref.getString(
                context.getResources().getString(R.string.global_settings_user_gender_key),
                "0"
        );
        if(genderVal.equalsIgnoreCase("0")){
            setGender(0);
        }else if(genderVal.equalsIgnoreCase("1")){
            setGender(1);
        }else{
            setGender(2);
        }
        // The float preference is divided by 100, so 180 becomes 1.8 and the default -1 becomes
        // -0.01.
        float userSize = (float)pref.getFloat(
                context.getResources().getString(R.string.global_settings_user_size_float_key),
                -1.f
        ) / 100.f;
        // Height has no setter, so the lock is taken here directly.
        heightLock.writeLock().lock();
        try {
            this.height = userSize;
        }finally {
            heightLock.writeLock().unlock();
        }
        String strBday = pref.getString(
                context.getResources().getString(R.string.global_settings_user_birthday_key),
                ""
        );
        // An empty birthday string means no birthday was set; age and birthday then stay -1.
        if(!strBday.isEmpty()){
            Locale locale=Locale.getDefault();
            // Parses "yyyy-MM-dd" with the default locale; the parsed date becomes birthdayMillis,
            // and its year part from diffYmd against the data store's current time becomes age.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",locale);
            Calendar cal=new GregorianCalendar(Locale.US);
            try {
                cal.setTime(formatter.parse(strBday));
                setBirthdayMillis(cal.getTimeInMillis());
                int[] diffYearMonthDay = diffYmd(cal.getTime(), LocalDataStore.getInstance2().now());
                setAge(diffYearMonthDay[0]);
            } catch (ParseException e) {
                // A malformed birthday is reported and both values are reset to -1, so a bad
                // preference never leaves half-set state.
                CrashReporter.report(e);
                setAge(-1);
                setBirthdayMillis(-1);
            }
        }else{
            setAge(-1);
            setBirthdayMillis(-1);
        }
        // Weight comes from the measurement database, not from preferences; the value is cast to
        // float and stored under the weight lock.
        float latestWeight =(float) matDb.getLatestWeight();
        weightLock.writeLock().lock();
        try {
            this.weight =latestWeight;
        }finally {
            weightLock.writeLock().unlock();
        }
    }

    /**
     * @param date1 an earlier date
     * @param date2 a later time in milliseconds
     * @return array of three integers showing the year, month and day as difference
     */
    public static int[] diffYmd(Date date1, long date2){
        // Both calendars use the default time zone and locale, so year, month and day are read in
        // local time.
        Calendar ca1 = Calendar.getInstance();
        ca1.setTimeInMillis(date1.getTime());
        Calendar ca2 = Calendar.getInstance();
        ca2.setTimeInMillis(date2);
        // Adding 1 to both zero-based months cancels out, so month_y is just the raw month
        // difference.
        int age_y=ca2.get(Calendar.YEAR)-ca1.get(Calendar.YEAR);
        int month_y= ca2.get(Calendar.MONTH)+1 - (ca1.get(Calendar.MONTH)+1);
        // When the later month comes earlier in the year, one year is borrowed. Example: month 3
        // against month 5 gives 15 - 5 = 10 months, and one fewer, 9, if the later day of month is
        // smaller.
        if(month_y<0) {
            age_y--;
            month_y=(ca2.get(Calendar.MONTH)+1 + 12) - (ca1.get(Calendar.MONTH)+ 1);
            if (ca2.get(Calendar.DAY_OF_MONTH) < ca1.get(Calendar.DAY_OF_MONTH)) {
                month_y--;
            }
        }
        else if(month_y==0){
            // Same month but an earlier day means the full year is not reached yet: one year is
            // taken back and 11 months are counted.
            if(ca2.get(Calendar.DAY_OF_MONTH)<ca1.get(Calendar.DAY_OF_MONTH)){
                age_y--;
                month_y=11;
            }
        }
        // Equal days of month leave day_y at 0.
        int day_y=0;
        if(ca2.get(Calendar.DAY_OF_MONTH)>ca1.get(Calendar.DAY_OF_MONTH)){
            day_y= ca2.get(Calendar.DAY_OF_MONTH)-ca1.get(Calendar.DAY_OF_MONTH);
        }
        else if(ca2.get(Calendar.DAY_OF_MONTH)<ca1.get(Calendar.DAY_OF_MONTH)){
            // Borrows the length of the month before the later date. With birth day 20, today 10
            // and a 31-day previous month, the result is 31 - 20 + 10 = 21 days.
            int today=ca2.get(Calendar.DAY_OF_MONTH);
            ca2.add(Calendar.MONTH,-1);
            day_y=ca2.getActualMaximum(Calendar.DAY_OF_MONTH)-ca1.get(Calendar.DAY_OF_MONTH)+today;
        }
        // Converts a count of 12 months into one more year.
        if(month_y==12){
            age_y++;
            month_y=0;
        }
        int[]diffYMD=new int[3];
        diffYMD[0]=age_y;
        diffYMD[1]=month_y;
        diffYMD[2]=day_y;
        return diffYMD;
    }

    /**
     * Reads the age straight from preferences with the same parsing as the constructor, without
     * building a profile. It returns -1 if no birthday is stored or it fails to parse.
     */
    public static int readAge(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int birthdayResId=R.string.global_settings_user_birthday_key;
        Resources res=context.getResources();
        String birthdayKey=res.getString(birthdayResId);
        final String strBday = pref.getString(
                birthdayKey, ""
        );
        if(!strBday.isEmpty()){
            Locale locale=Locale.getDefault();
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",locale);
            Calendar cal=new GregorianCalendar(Locale.US);
            try {
                cal.setTime(formatter.parse(strBday));
                int [] diffYMD=diffYmd(cal.getTime(), LocalDataStore.getInstance2().now());
                return diffYMD[0];
            } catch (ParseException ex) {
                CrashReporter.report(ex);
                ex.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Maps the stored gender string the same way as the constructor: "0" or absent gives 0, "1"
     * gives 1, anything else gives 2.
     */
    public static int readGender(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int genderResId=R.string.global_settings_user_gender_key;
        final String genderVal = pref.getString(
                context.getResources().getString(genderResId), "0");
        if(genderVal.equalsIgnoreCase("0")){
            return 0;
        }else if(genderVal.equalsIgnoreCase("1")){
            return 1;
        }else{
            return 2;
        }
    }
    /**
     * Same scaling as the constructor: the stored float divided by 100, or -0.01 when absent.
     */
    public static float readHeight(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int heightResId=R.string.global_settings_user_size_float_key;
        float userSize = (float)pref.getFloat(
                context.getResources().getString(heightResId), -1.f) / 100.f;
        return userSize;
    }

    /**
     * Returns the ratios for the user's age and gender.
     * @return the ratios, or null if age or gender are not known
     */
    public final double[] getBandRatios(){
        // The thresholds run from high to low, so each age band is checked only after all older
        // bands are excluded.
        int age = getAge();
        int gender = getGender();

        double[] retRatios=null;
        // Gender 2 skips both blocks, and ages below 5, including the unknown -1, match no branch,
        // so the result stays null.
        if(gender==0){
            if (age>=60){
                retRatios=maleRatios60;
            }else if(age>=40){
                retRatios=maleRatios40;
            }else if(age>=20){
                retRatios=maleRatios20;
            }else if(age>=5){
                // Ages 5 to 19 index rows 0 to 14; ages 20 and up never reach this line.
                retRatios=maleSmallRatios[age-5];
            }
        }else if (gender==1){
            if (age>=60){
                retRatios=femaleRatios60;
            }else if(age>=40){
                retRatios=femaleRatios40;
            }else if(age>=20){
                retRatios=femaleRatios20;
            }else if(age>=5){
                retRatios=femaleSmallRatios[age-5];
            }
        }
        return retRatios;
    }
    /**
     * Returns the age under the read lock; -1 means unknown.
     */
    public final int getAge(){
        int ret = -1;
        ageLock.readLock().lock();
        try{
            ret=age;
        }finally {
            ageLock.readLock().unlock();
        }
        return ret;
    }
    /**
     * Returns limits per square of height: fixed band values from age 20, LMS values for ages 5 to
     * 19, and null otherwise.
     */
    public final double[] getZoneLimits(){
        int age = getAge();
        int gender = getGender();
        double[] zones=null;
        if (age>=20){
            if(gender==0){
                // The shared static array itself is returned, so writing into the result changes
                // it for every later caller.
                zones=maleBandValues;
            }else if(gender==1){
                zones=femaleBandValues;
            }else {
                return null;
            }
        }else if(age>=5){
            // The age in years only chooses this branch; computeLmsPercentiles recounts the age in
            // months from the birthday, and it may still return null.
            zones=computeLmsPercentiles(LocalDataStore.getInstance2().now(),this.getBirthdayMillis(),gender);
        }
        return zones;
    }
    /**
     * Returns the birthday under the read lock; -1 means unknown.
     */
    public final long getBirthdayMillis(){
        long ret=-1;
        birthdayLock.readLock().lock();
        try {
            ret=birthdayMillis;
        }finally {
            birthdayLock.readLock().unlock();
        }
        return ret;
    }
    /**
     * Returns the gender under the read lock; 2 means neither of the two known codes.
     */
    public final int getGender(){
        int ret = 2;
        genderLock.readLock().lock();
        try{
            ret=gender;
        }finally {
            genderLock.readLock().unlock();
        }
        return ret;
    }
    /**
     * Returns the height under the read lock; a value of 0 or less means none is known.
     */
    public final float getHeight(){
        float ret = -1;
        heightLock.readLock().lock();
        try{
            ret=height;
        }finally {
            heightLock.readLock().unlock();
        }
        return ret;
    }
    /**
     * Returns only the lower two limits, as a fresh float array: band values 0 and 1 from age 20,
     * or the z = -2 and z = +1 LMS values for ages 5 to 19.
     */
    public final float[] getZoneBounds(){
        int age = getAge();
        int gender = getGender();
        float [] zones=null;
        // Gender 2 at age 20 or above returns null right away; below age 5 the result is also
        // null.
        if (age>=20){
            if(gender==0){
                zones=new float[2];
                zones[0]=(float) maleBandValues[0];
                zones[1]=(float) maleBandValues[1];
            }else if(gender==1){
                zones=new float[2];
                zones[0]=(float) femaleBandValues[0];
                zones[1]=(float)femaleBandValues[1];
            }else {
                return null;
            }
        }else if(age>=5){
            // Null from computeLmsPercentiles, from an age in months outside its range or gender
            // 2, leaves zones null.
            double[] lmsPercentiles = computeLmsPercentiles(LocalDataStore.getInstance2().now(),this.getBirthdayMillis(),gender);
            if(lmsPercentiles!=null)
            {
                zones=new float[2];
                zones[0]=(float)lmsPercentiles[0];
                zones[1]=(float)lmsPercentiles[1];
            }
        }
        return zones;
    }
    /**
     * Multiplying by height squared turns the limits into weights. Example: 20 * 1.8^2 = 64.8.
     * Every branch checks for a positive height, so the unknown value -0.01 gives null.
     */
    public final float[] getScaledZoneBounds(){
        // Height is read again for each product, each time under its own read lock.
        int age = getAge();
        int gender = getGender();
        float [] zones=null;
        if (age>=20){
            if(gender==0&&this.getHeight()>0){
                zones=new float[2];
                // Example: 25 × 1.7² = 72.25 for the upper male limit at a height of 1.7.
                zones[0]=(float) maleBandValues[0]*(float)pow(this.getHeight(),2);
                zones[1]=(float) maleBandValues[1]*(float)pow(this.getHeight(),2);
            }else if(gender==1&&this.getHeight()>0){
                zones=new float[2];
                zones[0]=(float) femaleBandValues[0]*(float)pow(this.getHeight(),2);
                zones[1]=(float)femaleBandValues[1]*(float)pow(this.getHeight(),2);
            }else {
                return null;
            }
        }else if(age>=5){
            double[] lmsPercentiles = computeLmsPercentiles(
                    LocalDataStore.getInstance2().now(),this.getBirthdayMillis(),gender
            );
            // For ages 5 to 19 both a result from computeLmsPercentiles and a positive height are
            // required; otherwise the result is null.
            if(lmsPercentiles!=null&&this.getHeight()>0)
            {
                zones=new float[2];
                zones[0]=(float)lmsPercentiles[0]*(float)pow(this.getHeight(),2);
                zones[1]=(float)lmsPercentiles[1]*(float)pow(this.getHeight(),2);
            }
        }
        return zones;
    }
    /**
     * Returns the cached weight under the read lock; it is -1 before any value is loaded or saved.
     */
    public final float getWeight(){
        float ret = -1;
        weightLock.readLock().lock();
        try{
            ret=weight;
        }finally {
            weightLock.readLock().unlock();
        }
        return ret;
    }
    /**
     * Returns the zone limits multiplied by the square of the user's height.
     * @return the scaled zone limits, or null if age or gender are not known
     */
    public final double[]getScaledRatios(){
        // Same source selection as getZoneLimits, but gender 2 at age 20 or above leaves bands
        // null instead of returning early.
        int age = getAge();
        int gender = getGender();
        double[] retVal=null;
        double[]bands=null;
        if (age>=20){
            if(gender==0){
                bands=maleBandValues;
            }else if(gender==1){
                bands=femaleBandValues;
            }

        }else if(age>=5){
            bands=computeLmsPercentiles(LocalDataStore.getInstance2().now(),this.getBirthdayMillis(),gender);
        }
        if(bands!=null){
            retVal=new double[bands.length];
            for(int i=0;i<retVal.length;i++)
            {
                // Each limit is multiplied by the height squared, cast to float. A height of 1.6
                // and a limit of 24 give 24 × 2.56 = 61.44.
                retVal[i]=bands[i]*(float) Math.pow(this.getHeight(), 2);
            }
        }
        return retVal;
    }

    /**
     * Picks one of three five-value rows by gender and by whether the age is above 15.
     */
    public final double[]getSmallRatios(){
        int age = getAge();
        int gender = getGender();
        // Starting from defaultRatios means age 15 or below, including unknown age -1, gets the
        // default row.
        double[] retVal=defaultRatios;
        if(gender==0){
            if (age>15){
                retVal=maleRatios15;
            }
        }else if (gender==1){
            if(age>15){
                retVal=femaleRatios15;
            }
        }else{
            // Only this path gives null: when gender is neither 0 nor 1, whatever the age.
            return null;
        }
        return retVal;
    }
    /**
     * Sets the age under the write lock; readers see either the old value or the new one.
     */
    public final void setAge(int age) {
        ageLock.writeLock().lock();
        try{
            this.age = age;
        }finally {
            ageLock.writeLock().unlock();
        }
    }

    /**
     * Sets the birthday under the write lock; the age is not recomputed here.
     */
    public final void setBirthdayMillis(long birthdayMillis) {
        this.birthdayLock.writeLock().lock();
        try{
            this.birthdayMillis = birthdayMillis;
        }finally {
            this.birthdayLock.writeLock().unlock();
        }
    }

    /**
     * Sets the gender under the write lock; codes other than 0 and 1 make most zone methods return
     * null.
     */
    public final void setGender(int gender) {
        this.genderLock.writeLock().lock();
        try{
            this.gender = gender;
        }finally {
            this.genderLock.writeLock().unlock();
        }
    }
    /**
     * Builds a one-element measurement array from the weight, its time and the current height, age
     * and gender, hands it to a background task, and then caches the weight.
     */
    public final void saveWeight(double strWeightMeasured, long weightTime) {
        BodyMeasurement[] measurements = new BodyMeasurement[1];
        BodyMeasurement measurement = new BodyMeasurement();
        measurement.date = weightTime;
        // The -1 values here mark fat, provider id and local id as not set; the time is reused for
        // the date, provider date and version fields.
        measurement.category = 2;
        measurement.weight = strWeightMeasured;
        measurement.adipose = -1.0;
        measurement.provider = "Mivatec";
        measurement.providerId = -1L;
        measurement.providerDate = weightTime;
        measurement.height = getHeight();
        measurement.age = getAge();
        measurement.gender = getGender();
        measurement.localId = -1L;
        measurement.workoutVersion = weightTime;
        measurement.appVersionCode = AppUtils.getVersionCode(context.getApplicationContext());
        measurement.deleted = false;
        measurements[0] = measurement;
        // The task holds the context only through a WeakReference, so a pending task does not keep
        // that context reachable.
        BackgroundTask task = new BackgroundTask(8);
        task.owner = new WeakReference<>(context);
        task.execute(measurements);
        // The cached weight is written after the task is handed its array, under the same lock
        // that getWeight reads.
        this.weightLock.writeLock().lock();
        try{
            this.weight = (float)strWeightMeasured;
        }finally {
            this.weightLock.writeLock().unlock();
        }
    }
}
