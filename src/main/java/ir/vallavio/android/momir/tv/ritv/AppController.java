/*
 * Keeps a process-wide handle to the running Application, set in onCreate, and loads the regular
 * and bold fonts from assets once so other code can reuse them.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.app.Application;
import android.graphics.Typeface;

public class AppController extends Application {

    private static AppController sInstance;


    /**
     * Returns null until onCreate has run and stored the instance.
     */
    public static synchronized AppController getInstance() {
        return sInstance;
    }

    public Typeface regularTypeface;
    public Typeface boldTypeface;



    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/IRAN Sans Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/IRAN Sans.ttf");

    }



}
