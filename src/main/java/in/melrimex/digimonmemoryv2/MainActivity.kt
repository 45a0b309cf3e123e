/*
 * Runs a landscape screen with a row of twenty-one buttons (ten per player plus a shared zero)
 * where exactly one is marked as active, and two dice that can be rolled. onCreate collects the
 * buttons into arrays in on-screen order, seeds each player's color in SharedPreferences and marks
 * zero as active. Every tap handler passes its own button to setMemory, which repaints the row in
 * the players' colors and then whitens the chosen button. The color buttons open a picker dialog;
 * onColorSelected stores the choice and calls the no-argument setMemory, which repaints while
 * keeping the current active button.
 */
package `in`.melrimex.digimonmemoryv2

import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

import kotlin.random.Random

class MainActivity : AppCompatActivity(), View.OnClickListener, ColorPickerDialogListener {

    /**
     * The full row in layout order: p2_10 down to p2_1, then zero, then p1_1 up to p1_10; both
     * setMemory variants walk it to repaint.
     */
    private var buttonArray = arrayOf<Button>()
    private var p1ButtonArray = arrayOf<Button>()
    private var p2ButtonArray = arrayOf<Button>()
    /**
     * The button currently painted white; the no-argument setMemory re-highlights it, so it must
     * be assigned before that runs, which onCreate does by setting it to zero.
     */
    private lateinit var activeMemory: Button
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var mAdView: AdView
    /**
     * These ids come back through onColorSelected and tell which player's preference key the
     * picked color belongs to.
     */
    private val P1_COLOR_DIALOG_ID = 1
    private val P2_COLOR_DIALOG_ID = 2
    /**
     * String resources for the six faces; rollRandomDiceNumber indexes them with values 0 to 5.
     */
    private val DICE_ARRAY = intArrayOf(R.string.dice_1, R.string.dice_2, R.string.dice_3, R.string.dice_4, R.string.dice_5, R.string.dice_6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen immersive layout, screen kept awake and orientation fixed to landscape
        // before the layout is inflated.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        supportActionBar?.hide()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Player 2's buttons are added from 10 down to 1, so that in buttonArray they count down
        // toward zero.
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_10))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_9))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_8))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_7))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_6))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_5))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_4))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_3))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_2))
        p2ButtonArray =
            p2ButtonArray.plus(findViewById<Button>(R.id.p2_1))

        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_1))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_2))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_3))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_4))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_5))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_6))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_7))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_8))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_9))
        p1ButtonArray =
            p1ButtonArray.plus(findViewById<Button>(R.id.p1_10))

        // Ten player 2 buttons, zero, then ten player 1 buttons: 21 entries with zero at index 10.
        buttonArray = buttonArray.plus(p2ButtonArray
            .plus(findViewById<Button>(R.id.zero)).plus(p1ButtonArray))
        activeMemory = findViewById<Button>(R.id.zero)
        sharedPreferences = getPreferences(MODE_PRIVATE)

        // 0 is read as "not set yet", so a stored color value of exactly 0 would be replaced by
        // the default on the next launch.
        if (sharedPreferences.getInt("P1_COLOR", 0) == 0){
            sharedPreferences
                .edit()
                .putInt("P1_COLOR", defaultP1Color)
                .apply()
        }

        if (sharedPreferences.getInt("P2_COLOR", 0) == 0){
            sharedPreferences
                .edit()
                .putInt("P2_COLOR", defaultP2Color)
                .apply()
        }

        // Must run after the color seeding above, because setMemory tints with the stored colors.
        setMemory(findViewById<Button>(R.id.zero))
        }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onClick(v: View?) {
        supportActionBar?.hide()
    }

    /**
     * Same as the handlers in the region below; each one looks up its own button by id and ignores
     * the passed view.
     */
    fun onClick_p1_10(view: View) {
        setMemory(findViewById<Button>(R.id.p1_10))
    }

    // region Button Control
    fun onClick_p2_10(view: View) {
        setMemory(findViewById<Button>(R.id.p2_10))
    }

    fun onClick_p2_9(view: View) {
        setMemory(findViewById<Button>(R.id.p2_9))
    }

    fun onClick_p2_8(view: View) {
        setMemory(findViewById<Button>(R.id.p2_8))
    }

    fun onClick_p2_7(view: View) {
        setMemory(findViewById<Button>(R.id.p2_7))
    }

    fun onClick_p2_6(view: View) {
        setMemory(findViewById<Button>(R.id.p2_6))
    }

    fun onClick_p2_5(view: View) {
        setMemory(findViewById<Button>(R.id.p2_5))
    }

    fun onClick_p2_4(view: View) {
        setMemory(findViewById<Button>(R.id.p2_4))
    }

    fun onClick_p2_3(view: View) {
        setMemory(findViewById<Button>(R.id.p2_3))
    }

    fun onClick_p2_2(view: View) {
        setMemory(findViewById<Button>(R.id.p2_2))
    }

    fun onClick_p2_1(view: View) {
        setMemory(findViewById<Button>(R.id.p2_1))
    }

    fun onClick_zero(view: View) {
        setMemory(findViewById<Button>(R.id.zero))
    }

    fun onClick_p1_1(view: View) {
        setMemory(findViewById<Button>(R.id.p1_1))
    }

    fun onClick_p1_2(view: View) {
        setMemory(findViewById<Button>(R.id.p1_2))
    }

    fun onClick_p1_3(view: View) {
        setMemory(findViewById<Button>(R.id.p1_3))
    }

    fun onClick_p1_4(view: View) {
        setMemory(findViewById<Button>(R.id.p1_4))
    }

    fun onClick_p1_5(view: View) {
        setMemory(findViewById<Button>(R.id.p1_5))
    }

    fun onClick_p1_6(view: View) {
        setMemory(findViewById<Button>(R.id.p1_6))
    }

    fun onClick_p1_7(view: View) {
        setMemory(findViewById<Button>(R.id.p1_7))
    }

    fun onClick_p1_8(view: View) {
        setMemory(findViewById<Button>(R.id.p1_8))
    }

    fun onClick_p1_9(view: View) {
        setMemory(findViewById<Button>(R.id.p1_9))
    }
    // endregion

    fun onClick_p2_brush(view: View) {
        // Passes a null tag to Log.d.
        Log.d(null, "onClick_p2_brush() called, default color = ${sharedPreferences.getInt("P2_COLOR", 0)}")
        val initialColor = sharedPreferences.getInt("P2_COLOR", 0)
        // The dialog opens on the stored color with custom colors and shades turned off; the
        // dialog id routes the result to the P2_COLOR key.
        ColorPickerDialog
            .newBuilder()
            .setAllowCustom(false)
            .setShowColorShades(false)
            .setDialogTitle(R.string.set_p2_color)
            .setColor(initialColor)
            .setDialogId(P2_COLOR_DIALOG_ID)
            .show(this)
    }

    fun onClick_p1_brush(view: View) {
        Log.d(null, "onClick_p1_brush() called, default color = ${sharedPreferences.getInt("P1_COLOR", 0)}")
        val initialColor = sharedPreferences.getInt("P1_COLOR", 0)
        // Same as the player 2 picker, but with P1_COLOR_DIALOG_ID, so onColorSelected writes the
        // result to P1_COLOR.
        ColorPickerDialog
            .newBuilder()
            .setAllowCustom(false)
            .setShowColorShades(false)
            .setDialogTitle(R.string.set_p1_color)
            .setColor(initialColor)
            .setDialogId(P1_COLOR_DIALOG_ID)
            .show(this)

    }

    fun onClick_p1_dice(view: View) {
        openDice()
    }

    /**
     * Both back handlers hide the single shared dice overlay, so either player can close it for
     * both.
     */
    fun onClick_p1_dice_back(view: View) {
        val menu = findViewById<TableLayout>(R.id.dice_roller_view)
        menu.visibility = View.GONE
    }

    fun onClick_p2_dice_back(view: View) {
        val menu = findViewById<TableLayout>(R.id.dice_roller_view)
        menu.visibility = View.GONE
    }

    fun onClick_p2_dice(view: View) {
        openDice()
    }

    fun onClick_p1_cog(view: View) {

    }

    fun onClick_p2_cog(view: View) {

    }

    fun onClick_p2_dice_roll(view: View) {
        rollDice(findViewById<TextView>(R.id.p2_dice_result))
    }

    fun onClick_p1_dice_roll(view: View) {
        rollDice(findViewById<TextView>(R.id.p1_dice_result))
    }

    private fun rollDice(textView: TextView) {
        // Eight faces are shown 75 ms apart, about 600 ms in all; the loop sleeps on a background
        // thread so the UI stays responsive, and each text change is posted to the UI thread
        // because views may only be touched there.
        Thread{
            for (roll in 1..8){
                if(roll == 8){
                    // The posted block reads textView.text only when it runs, so each new face is
                    // compared against the one actually on screen.
                    runOnUiThread { textView.text = rollRandomDiceNumber(textView.text) }
                } else {
                    runOnUiThread { textView.text = rollRandomDiceNumber(textView.text) }
                }
                Thread.sleep(75)
            }
        }.start()
    }

    // Picks a dice face different from the one currently shown
    private fun rollRandomDiceNumber(currentRoll: CharSequence): String {
        // Random.nextInt(0, 6) gives 0 to 5; if the pick equals the shown face the method calls
        // itself to draw again, and with six faces that happens about one time in six per draw. If
        // the shown text matches no face, as before the first roll, the first pick is kept.
        val nextRoll = getString(DICE_ARRAY[Random.nextInt(0, 6)])
        if(currentRoll != nextRoll){
            return nextRoll
        }
        return rollRandomDiceNumber(currentRoll)
    }

    /**
     * Inside the for loop below, the loop variable shares the name button; after the loop the name
     * refers to the parameter again, so the white tint goes to the button that was passed in.
     */
    private fun setMemory(button: Button) {
        // The zero button is split in two: its background takes player 2's color and the zero_half
        // image takes player 1's.
        findViewById<Button>(R.id.zero).background.setTint(sharedPreferences.getInt("P2_COLOR", 0))
        findViewById<ImageView>(R.id.zero_half).drawable.setTint(sharedPreferences.getInt("P1_COLOR", 0))
        for (button in buttonArray) {
            // Each button is in only one of the two player arrays as built in onCreate, so at most
            // one of these tints applies; zero is in neither and keeps the tint set above.
            if (p1ButtonArray.contains(button)) {
                button.background.setTint(sharedPreferences.getInt("P1_COLOR", 0))
            }
            if (p2ButtonArray.contains(button)) {
                button.background.setTint(sharedPreferences.getInt("P2_COLOR", 0))
            }
        }
        activeMemory = button
        // The white tint is applied after the loop so that the repaint does not cover it.
        button.background.setTint(Color.WHITE)
        // When zero is active, its half image must turn white as well, or that half would keep
        // player 1's color.
        if (activeMemory.id == findViewById<Button>(R.id.zero).id) {
            findViewById<ImageView>(R.id.zero_half).drawable.setTint(Color.WHITE)
        }
    }

    /**
     * Same repaint as setMemory(button) but it keeps the current activeMemory, so a color change
     * does not move the active position.
     */
    private fun setMemory() {
        findViewById<Button>(R.id.zero).background.setTint(sharedPreferences.getInt("P2_COLOR", 0))
        findViewById<ImageView>(R.id.zero_half).drawable.setTint(sharedPreferences.getInt("P1_COLOR", 0))
        for (button in buttonArray) {
            if (p1ButtonArray.contains(button)) {
                button.background.setTint(sharedPreferences.getInt("P1_COLOR", 0))
            } else if (p2ButtonArray.contains(button)) {
                button.background.setTint(sharedPreferences.getInt("P2_COLOR", 0))
            }
        }
        activeMemory.background.setTint(Color.WHITE)
        if (activeMemory.id == findViewById<Button>(R.id.zero).id) {
            findViewById<ImageView>(R.id.zero_half).drawable.setTint(Color.WHITE)
        }
    }

    private fun openDice(){
        val p1Color = sharedPreferences.getInt("P1_COLOR", 0)
        val p2Color = sharedPreferences.getInt("P2_COLOR", 0)
        // The color keeps its RGB and gets alpha 150 of 255, about 59% opacity; for example opaque
        // red 0xFFFF0000 becomes 0x96FF0000.
        val translucentP1Color = Color.argb(150, Color.red(p1Color), Color.green(p1Color), Color.blue(p1Color))
        val translucentP2Color = Color.argb(150, Color.red(p2Color), Color.green(p2Color), Color.blue(p2Color))
        findViewById<TextView>(R.id.p1_dice_result).background.setTint(translucentP1Color)
        findViewById<TextView>(R.id.p2_dice_result).background.setTint(translucentP2Color)
        val menu = findViewById<TableLayout>(R.id.dice_roller_view)
        menu.visibility = View.VISIBLE
    }

    /**
     * Default colors stored as signed ARGB ints, the form that SharedPreferences.getInt and
     * setTint use.
     */
    companion object {
        const val defaultP2Color = -14575885
        const val defaultP1Color = -769226
    }

    /**
     * Stores the color under the key that matches the dialog id, then repaints; an unknown id
     * stores nothing but still repaints.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        if(dialogId == P1_COLOR_DIALOG_ID){
            sharedPreferences.edit().putInt("P1_COLOR", color).apply()
        } else if (dialogId == P2_COLOR_DIALOG_ID){
            sharedPreferences.edit().putInt("P2_COLOR", color).apply()
        }
        setMemory()
    }

    override fun onDialogDismissed(dialogId: Int) {
        if(dialogId == P1_COLOR_DIALOG_ID){
            print("Todo")
        } else if (dialogId == P2_COLOR_DIALOG_ID){
            print("Todo")
        }
    }

}
