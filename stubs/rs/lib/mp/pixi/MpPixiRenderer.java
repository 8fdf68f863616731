// Stand-in for the renderer: the GL drawing (shaders, textures, draw calls) is not rebuilt here.
// Its ticker, its thread and its frame loop are real: each frame advances the platform clock, runs
// the thread's due tasks, ticks the ticker and dispatches the render signal.
package rs.lib.mp.pixi;

import core.Platform;
import gl.ShaderManager;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.time.Ticker;

public class MpPixiRenderer {
    public final Ticker ticker = new Ticker();
    private final EventDispatcher<Object> renderSignal = new EventDispatcher<>();
    private final ThreadController threadController;
    private final ShaderManager shaderManager = new ShaderManager();
    private Stage stage;
    private boolean paused = false;
    private boolean disposed = false;
    private long frameCount = 0;

    public MpPixiRenderer() {
        threadController = Platform.getMainThread();
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public Stage getStage() {
        return stage;
    }

    void setStage(Stage stage) {
        this.stage = stage;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public ShaderManager shaderManager() {
        return shaderManager;
    }

    public EventDispatcher<Object> renderSignal() {
        return renderSignal;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getFrameCount() {
        return frameCount;
    }

    /** One frame of the given length: clock, tasks, ticker, then what would be drawn. */
    public void frame(long deltaMs) {
        if (disposed) {
            return;
        }
        Platform.advanceTimeMs(deltaMs);
        threadController.processTasks();
        if (paused) {
            return;
        }
        ticker.tick(deltaMs);
        frameCount++;
        renderSignal.dispatch(this);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (stage != null) {
            stage.dispose();
        }
    }
}
