// Stand-in for android-gif-drawable's GifDrawable, whose native decoder can't load on the JVM: it decodes the
// GIF's first frame with BitmapFactory and shows it still; start/stop only toggle the running state.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) throw new IOException("Cannot decode GIF: " + filePath);
        return bitmap;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
