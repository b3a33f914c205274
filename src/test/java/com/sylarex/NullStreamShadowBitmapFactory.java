package com.sylarex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Part of the test host, not of the app: on Android BitmapFactory.decodeStream returns null for a
 * null stream, which QuoteActivity hands it for a downloaded topic with no picture in the assets.
 * Robolectric's legacy ShadowBitmapFactory throws there instead, so this shadow returns null and
 * hands every other stream on. robolectric.properties registers it for every test and the start.
 */
@Implements(BitmapFactory.class)
public class NullStreamShadowBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is) {
        return is == null ? null : ShadowBitmapFactory.decodeStream(is);
    }

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
    }
}
