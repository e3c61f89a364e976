/*
 * Stand-in for the VIP purchase screen, which is a billing service and is not rebuilt: an empty
 * screen that sells nothing, so no one becomes a VIP through it.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;

public class VipActivity extends Activity {
}
