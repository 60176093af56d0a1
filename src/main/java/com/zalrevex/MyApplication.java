/*
 * Sets up Fresco once for the process, before any activity runs, so the SimpleDraweeView photos
 * and avatars in the screens and adapters can load. The config uses Java buffer memory and the
 * Java transcoder.
 */
package com.zalrevex;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory chunks and transcoder: Fresco's native libraries are not needed to draw
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
    }
}
