package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.List;
import java.util.Map;
import java.util.Random;

import storage.TreeDocument;

/**
 * The application. Its static members hold the state that the screens share: the wizard's choices,
 * the opened video's info, and the ad and VIP switches. Each value has one name here.
 */
public class CalviTec extends Application {
    public static CalviTec instance;

    /** Set to 0 when a screen starts; nothing reads it. */
    public static long startTime;

    // == Wizard: the steps ticked in FunctionActivity
    public static boolean resolutionSelected;
    public static boolean videoQualitySelected;
    public static boolean frameRateSelected;
    public static boolean formatSelected;
    public static boolean vcodecSelected;
    public static boolean acodecSelected;
    public static boolean transcodeSelected;
    public static boolean transcodeConfirmed;

    // == Wizard: the codes each step writes
    /** 100 auto, 101-114 short edge or fraction, 202/205/206. */
    public static int resolutionCode = 100;
    /** 101 low, 102 medium, 103 high. */
    public static int videoQuality = 102;
    /** 100 keeps the source, 101-108 are 15/24/25/30/50/60/100/120. */
    public static int frameRate = 100;
    /** 101 mp4, 102 flv, 103 ts, 104 3gp, 105 mkv, 107 webm. */
    public static int containerFormat = 101;
    /** 101 h264, 102 hevc, 103 mpeg2, 104 mpeg4. */
    public static int videoCodec = 101;
    public static int videoProfile;
    /** 101 aac, 102 mp3, 103 mp2, 104 ogg. */
    public static int audioCodec = 101;
    /** Shortcut mode: 0-2. */
    public static int qualityLevel;
    /** Shortcut mode: 200-215. */
    public static int outResolutionMode;
    public static int titleMode;
    public static int outFormatIndex;
    public static String activityTitle;
    public static String fileName;
    public static String extensionText;
    public static String mediaPath;
    public static String defaultContainer;

    // == The opened video
    public static String inFilePath;
    public static android.net.Uri inUri;
    public static long sourceFileSize;
    public static int srcVideoWidth;
    public static int srcVideoHeight;
    public static String srcVideoRotation;
    public static String sourceFrameRate;
    public static String codecName;
    public static String formatName;
    public static int outVideoWidth;
    public static int outVideoHeight;

    /** The device's videos as VideoListActivity scanned them. */
    public static List<Map<String, Object>> videoGridItems;

    // == Convert: the mode MainActivity's next button starts, 0 auto, 1 pro (the wizard), 2 shortcut
    public static int workMode;

    // == Ads and VIP, as the ad configuration server would set them; none can be had here
    public static String allAdFlag = "1";
    public static String splashFlag;
    public static String miSplashFlag;
    public static String insertFlag;
    public static String adType;
    public static String rewardFlag;
    public static String adModel;
    public static String adDuration;
    public static String adSpace;
    public static String removeAdFlag;
    public static String proverFlag;
    public static String removeAdHour;
    public static String removeAdDay;
    public static String probeAdFlag;
    public static String probeAdMinutes;
    public static String mySplashFlag;
    public static String taoFlag;
    public static String vipFlag;
    public static String newVersion;
    public static String freeFlag;
    public static String recpFlag;
    public static String nonVipFlag;
    public static String sVersion;
    public static String sApkUpdate;
    public static int watermarkFlag;
    public static boolean adSdkInited;
    public static boolean adShown;
    public static boolean vipUser;

    // == Concat
    /** Ads may show on the task screens (banner, after-task ad), with getAllAdFlag() "1". */
    public static boolean adEnabled = true;
    /** "0" shows the after-task ad once per screen. */
    public static String adMode = "0";

    // == Speed and audio (ReduceDurationActivity, ExtractAudioActivity)
    /** The source's "WxH", as probed. */
    public static String sourceResolution;
    public static String inFileFormat;
    /** CRC32 of the source's size text; output names carry its first six digits. */
    public static String fileHash;
    /** Output into a picked document tree instead of a plain folder. */
    public static boolean useDocumentTree;
    public static DocumentFile outputTree;
    // == Screen recording, PC transfer, U-disk (RecordActivity, TransferActivity, UdiskActivity)
    /** The PC transfer page, as the configuration server gives it. */
    public static String transferUrl;
    /** The USB folder UdiskActivity was granted; null until one is picked. */
    public static TreeDocument udiskRoot;
    // == Points and VIP: prices in fen (1/100 yuan), as the pay server gives them
    public static int points10Price;
    public static int points30Price;
    public static int points80Price;
    public static int displayPrice;
    public static int displayOutlet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startTime = 0;
    }

    /** "1" when ads may be shown at all. */
    public static String getAllAdFlag() {
        return allAdFlag;
    }

    /** True with a chance of percent in 100. */
    public static boolean hitsPercent(int percent) {
        return new Random().nextInt(100) < percent;
    }

    /** The ad switch of one screen slot (1 Concat/Batch, 5 ReduceDuration, 6 ExtractAudio): with no
     *  configuration to give one per slot, each follows the global flag. "0" is off. */
    public static String getConfig(int slot) {
        return allAdFlag;
    }

    public static void initAdSdk(Context context) {
        adSdkInited = true;
    }

    /** The output's short side becomes size; the other keeps the source's aspect, rounded to even. */
    public static void fitOutputToShortSide(int size) {
        int shortSide = Math.min(srcVideoWidth, srcVideoHeight);
        int other = Math.round((float) Math.max(srcVideoWidth, srcVideoHeight) * size / shortSide / 2) * 2;
        boolean landscape = srcVideoWidth >= srcVideoHeight;
        outVideoWidth = landscape ? other : size;
        outVideoHeight = landscape ? size : other;
    }

    /** Called after a task ends: an ad would show here; there is none. */
    public static void showPrompt(Activity activity, int mode) {
    }

    /** Called from every screen's onResume: a due interstitial ad would show here; there is none. */
    public static void onActivityResumed(Activity activity) {
    }
}
