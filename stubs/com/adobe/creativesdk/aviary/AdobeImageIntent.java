package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the Adobe Creative SDK's AdobeImageIntent: its Builder makes an Intent for
 * StandInEditorActivity, which saves the picture unchanged in the asked format.
 */
public class AdobeImageIntent {

    /** Absolute path of the output file (String); absent: the picture is written back in place. */
    public static final String EXTRA_OUTPUT = "com.adobe.creativesdk.aviary.extra.OUTPUT";
    /** Name of the Bitmap.CompressFormat to write (String); absent: PNG. */
    public static final String EXTRA_OUTPUT_FORMAT = "com.adobe.creativesdk.aviary.extra.OUTPUT_FORMAT";
    /** Tool to quick-launch (String). */
    public static final String EXTRA_TOOL = "com.adobe.creativesdk.aviary.extra.TOOL";
    /** Options of the quick-launched tool (Bundle). */
    public static final String EXTRA_TOOL_OPTIONS = "com.adobe.creativesdk.aviary.extra.TOOL_OPTIONS";

    private AdobeImageIntent() {
    }

    public static class Builder {
        private Context context;
        private Uri data;
        private Bitmap.CompressFormat format;
        private File output;
        private String tool;
        private Bundle toolOptions;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder withOutput(File output) {
            this.output = output;
            return this;
        }

        public Builder quickLaunchTool(String tool, Bundle options) {
            this.tool = tool;
            this.toolOptions = options;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, StandInEditorActivity.class);
            if (data != null) {
                intent.setData(data);
            }
            if (output != null) {
                intent.putExtra(EXTRA_OUTPUT, output.getAbsolutePath());
            }
            if (format != null) {
                intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            }
            if (tool != null) {
                intent.putExtra(EXTRA_TOOL, tool);
                intent.putExtra(EXTRA_TOOL_OPTIONS, toolOptions);
            }
            return intent;
        }
    }
}
