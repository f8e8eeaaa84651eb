package com.ixrelor.agri;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Test shadow, for every test (robolectric.properties): Robolectric's image decoder reads streams
 * but not file descriptors, which ImageView.setImageURI(file://...) hands it on SDK 35 (the
 * decoder would be null). This one reads the descriptor as a stream, so a screen can show a
 * picture file it made (PublishBusinessNewsActivity's photo).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}
