package me.dravino.surfaceplotter3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the plotted surface, the [-1, 1] box and the axes with OpenGL ES 2.0. Callers change its
 * state through runnables queued to the GL thread.
 */
public class PlotRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uMVMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec3 aNormal;\n"
            + "varying vec3 vNormal;\n"
            + "void main() {\n"
            + "    vNormal = (uMVMatrix * vec4(aNormal, 0.0)).xyz;\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "}\n";

    /**
     * One eye-space directional light plus ambient; abs() lights both faces. Lines use uLit 0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "uniform float uLit;\n"
            + "varying vec3 vNormal;\n"
            + "void main() {\n"
            + "    float len = length(vNormal);\n"
            + "    float d = len > 0.0 ? abs(dot(vNormal / len, normalize(vec3(0.3, 0.5, 1.0)))) : 1.0;\n"
            + "    float light = mix(1.0, 0.3 + 0.7 * d, uLit);\n"
            + "    gl_FragColor = vec4(uColor.rgb * light, uColor.a);\n"
            + "}\n";

    private static final int POSITION = 0;
    private static final int NORMAL = 1;

    private static final float[] SURFACE_COLOR = { 0.3f, 0.5f, 0.9f, 1f };
    private static final float[] BOX_COLOR = { 0.3f, 0.3f, 0.3f, 1f };
    private static final float[][] AXIS_COLORS = { { 0.9f, 0f, 0f, 1f }, { 0f, 0.6f, 0f, 1f }, { 0f, 0f, 0.9f, 1f } };

    /**
     * The 12 edges of the [-1, 1] cube as line end points.
     */
    private static final float[] BOX_LINES = {
            -1, -1, -1, 1, -1, -1,   -1, 1, -1, 1, 1, -1,   -1, -1, 1, 1, -1, 1,   -1, 1, 1, 1, 1, 1,
            -1, -1, -1, -1, 1, -1,   1, -1, -1, 1, 1, -1,   -1, -1, 1, -1, 1, 1,   1, -1, 1, 1, 1, 1,
            -1, -1, -1, -1, -1, 1,   1, -1, -1, 1, -1, 1,   -1, 1, -1, -1, 1, 1,   1, 1, -1, 1, 1, 1 };

    private final Context context;
    private final FloatBuffer boxBuffer = createBuffer(BOX_LINES);
    private FloatBuffer axesBuffer;

    private float[] surfaceVertexArray;
    private FloatBuffer surfaceBuffer;
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private double zMin;
    private double zMax;

    private boolean showBox = true;
    private boolean showAxes = true;
    private float modelXRotation = -90f;
    private float modelZRotation = 0f;
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    /** Work matrices for onDrawFrame, kept so that no frame allocates. */
    private final float[] rotateX = new float[16];
    private final float[] rotateZ = new float[16];
    private final float[] model = new float[16];
    private final float[] mv = new float[16];
    private final float[] mvp = new float[16];

    private int program;
    private int mvpMatrixHandle;
    private int mvMatrixHandle;
    private int colorHandle;
    private int litHandle;

    private int width;
    private int height;
    /**
     * Set by getBitmap; the next onDrawFrame captures its pixels and clears it.
     */
    private boolean bitmapRequested;

    public PlotRenderer(Context context) {
        this.context = context;
        setModelView(modelXRotation, modelZRotation, -3.75f);
        Matrix.setIdentityM(projectionMatrix, 0);
        axesBuffer = createBuffer(createAxisLines());
    }

    /**
     * Keeps the triangle list (x, y, z, nx, ny, nz per vertex) and its ranges. null draws no
     * surface.
     */
    public void setPlotData(float[] data, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        surfaceVertexArray = data;
        surfaceBuffer = (data != null && data.length > 0) ? createBuffer(data) : null;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.zMin = zMin;
        this.zMax = zMax;
        axesBuffer = createBuffer(createAxisLines());
    }

    public float[] getSurfaceVertexArray() {
        return surfaceVertexArray;
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    public double getZMin() {
        return zMin;
    }

    public double getZMax() {
        return zMax;
    }

    public void setPlotSettings(boolean showBox, boolean showAxes) {
        this.showBox = showBox;
        this.showAxes = showAxes;
    }

    /**
     * Orbit view: the model turned by the two angles (degrees), the camera on the z axis.
     */
    public void setModelView(float modelXRotation, float modelZRotation, float viewZTranslation) {
        this.modelXRotation = modelXRotation;
        this.modelZRotation = modelZRotation;
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0, 0, viewZTranslation);
    }

    /**
     * Fly-through view: the eye at (x, y, z) looking along the roll vector with the yaw vector as
     * up. Roll, pitch and the pitch vector are not needed.
     */
    public void setModelView(float modelXRotation, float modelZRotation, float x, float y, float z,
                             float roll, float[] rollVector, float pitch, float[] pitchVector,
                             float yaw, float[] yawVector) {
        this.modelXRotation = modelXRotation;
        this.modelZRotation = modelZRotation;
        Matrix.setLookAtM(viewMatrix, 0, x, y, z, x + rollVector[0], y + rollVector[1], z + rollVector[2],
                yawVector[0], yawVector[1], yawVector[2]);
    }

    /**
     * Asks for the next frame to be captured and handed to MainActivity.
     */
    public void getBitmap() {
        bitmapRequested = true;
    }

    // IMPLEMENTATION OF GLSurfaceView.Renderer INTERFACE ==================================================================

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Pushes the surface back slightly so box and axis lines lying on it stay visible.
        GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
        GLES20.glPolygonOffset(1f, 1f);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glBindAttribLocation(program, POSITION, "aPosition");
        GLES20.glBindAttribLocation(program, NORMAL, "aNormal");
        GLES20.glLinkProgram(program);
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        mvMatrixHandle = GLES20.glGetUniformLocation(program, "uMVMatrix");
        colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        litHandle = GLES20.glGetUniformLocation(program, "uLit");
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        float aspect = height > 0 ? (float) width / height : 1f;
        Matrix.perspectiveM(projectionMatrix, 0, 45f, aspect, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);

        // Model = rotateX * rotateZ, so the z rotation turns the model about its own vertical axis.
        Matrix.setRotateM(rotateX, 0, modelXRotation, 1, 0, 0);
        Matrix.setRotateM(rotateZ, 0, modelZRotation, 0, 0, 1);
        Matrix.multiplyMM(model, 0, rotateX, 0, rotateZ, 0);
        Matrix.multiplyMM(mv, 0, viewMatrix, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, mv, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, mv, 0);

        if (surfaceBuffer != null) {
            GLES20.glUniform4fv(colorHandle, 1, SURFACE_COLOR, 0);
            GLES20.glUniform1f(litHandle, 1f);
            surfaceBuffer.position(0);
            GLES20.glVertexAttribPointer(POSITION, 3, GLES20.GL_FLOAT, false, 24, surfaceBuffer);
            GLES20.glEnableVertexAttribArray(POSITION);
            surfaceBuffer.position(3);
            GLES20.glVertexAttribPointer(NORMAL, 3, GLES20.GL_FLOAT, false, 24, surfaceBuffer);
            GLES20.glEnableVertexAttribArray(NORMAL);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, surfaceVertexArray.length / 6);
            GLES20.glDisableVertexAttribArray(NORMAL);
        }

        GLES20.glUniform1f(litHandle, 0f);
        if (showBox) {
            drawLines(boxBuffer, 0, BOX_LINES.length / 3, BOX_COLOR);
        }
        if (showAxes) {
            for (int i = 0; i < 3; ++i) {
                drawLines(axesBuffer, 2 * i, 2, AXIS_COLORS[i]);
            }
        }

        if (bitmapRequested) {
            bitmapRequested = false;
            Bitmap bitmap = readBitmap();
            if (context instanceof MainActivity) {
                ((MainActivity) context).runOnUiThread(new SetBitmapRunnable((MainActivity) context, bitmap));
            }
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private void drawLines(FloatBuffer buffer, int first, int count, float[] color) {
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        buffer.position(0);
        GLES20.glVertexAttribPointer(POSITION, 3, GLES20.GL_FLOAT, false, 12, buffer);
        GLES20.glEnableVertexAttribArray(POSITION);
        GLES20.glDrawArrays(GLES20.GL_LINES, first, count);
    }

    /**
     * Three lines across the cube, parallel to x, y and z, through the point where x, y and z
     * are 0.
     */
    private float[] createAxisLines() {
        float x = axisOrigin(xMin, xMax);
        float y = axisOrigin(yMin, yMax);
        float z = axisOrigin(zMin, zMax);
        return new float[] { -1, y, z, 1, y, z,   x, -1, z, x, 1, z,   x, y, -1, x, y, 1 };
    }

    /**
     * Maps 0 from min..max into [-1, 1], clamped to the cube; 0 when the range is unusable.
     */
    private static float axisOrigin(double min, double max) {
        if (!(max > min) || Double.isInfinite(min) || Double.isInfinite(max)) { // NaN fails max > min
            return 0;
        }
        double v = -1 + 2 * (0 - min) / (max - min);
        return (float) Math.max(-1, Math.min(1, v));
    }

    /**
     * Reads the viewport (1x1 before onSurfaceChanged) as ARGB, rows flipped from GL's bottom-left.
     */
    private Bitmap readBitmap() {
        int w = width > 0 ? width : 1;
        int h = height > 0 ? height : 1;
        IntBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; ++row) {
            for (int col = 0; col < w; ++col) {
                int p = buffer.get(row * w + col); // ABGR
                pixels[(h - 1 - row) * w + col] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
