package app.filebrowser;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class BroadcastSender {
    /**
     * Sends the intent as a broadcast that only this app's receivers get.
     */
    public static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Renames a folder on disk; true on success.
     */
    public static boolean rename(File from, File to, Context context) {
        return from.renameTo(to);
    }
}
