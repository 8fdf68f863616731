// Stand-in for the renderer's GL display object that draws itself through a shader. The renderer
// stand-in draws no tree, so while on stage the object takes each frame itself: the first one
// sets its GL side up (doInit), every one draws it (doRender) with the identity transform, against
// the gl stand-ins.
package rs.lib.mp.pixi;

import gl.Shader;
import rs.lib.mp.event.EventListener;

public class ShaderObject extends DisplayObject {
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private Shader shader;
    private boolean glInitialized = false;
    private final EventListener<Object> frameListener = value -> render();

    public MpPixiRenderer getRenderer() {
        return requireStage().renderer;
    }

    public Shader getShader() {
        return shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public Shader requireShader() {
        if (shader == null) {
            throw new IllegalStateException("No shader: " + getDebugName());
        }
        return shader;
    }

    public boolean isGlInitialized() {
        return glInitialized;
    }

    protected void doInit() {
    }

    protected void doRender(float[] transform) {
    }

    @Override
    protected void doStageAdded() {
        getRenderer().renderSignal().add(frameListener);
    }

    @Override
    protected void doStageRemoved() {
        getRenderer().renderSignal().remove(frameListener);
    }

    private void render() {
        if (isDisposed() || !isVisible()) {
            return;
        }
        if (!glInitialized) {
            glInitialized = true;
            doInit();
        }
        doRender(IDENTITY.clone());
    }
}
