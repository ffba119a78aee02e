// The wallpaper's root script, as RenderScript graphics source. A device build compiles it to
// bitcode for R.raw.everenderscript; no RenderScript compiler is served for this project, so the
// resource holds this source, and the stand-in renderer in stubs/ keeps what Java sets but does
// not run it. The exported globals follow ShaderScript's slot numbers, which count them in order.
#pragma version(1)
#pragma rs java_package_name(pl.zenrovel.android.evelivewallpaper)

#include "rs_graphics.rsh"

// TransformScript's record, 736 bytes.
typedef struct Transform {
    rs_matrix4x4 World;
    rs_matrix4x4 WorldInverse;
    rs_matrix4x4 WorldInverseTranspose;
    rs_matrix4x4 WorldViewProjection;
    rs_matrix4x4 View;
    rs_matrix4x4 ViewInverse;
    rs_matrix4x4 ViewInverseTranspose;
    rs_matrix4x4 Projection;
    rs_matrix4x4 ViewProjection;
    rs_matrix4x4 ProjectionInverse;
    rs_matrix4x4 ViewProjectionInverse;
    float4 EyePosition;
    float Scale;
} Transform_t;

// SunScript's record, 64 bytes.
typedef struct Sun {
    float4 sunDirection;
    float4 sunColor;
    float4 Time;
    float BoosterGain;
    float HiDef;
} Sun_t;

Transform_t *transform;                 // 0
Sun_t *sun;                             // 1
rs_program_store storeAlphaDepth;       // 2
rs_program_store storeNoneDepth;        // 3
rs_program_store storeNone;             // 4
rs_program_vertex vertexMain;           // 5
rs_program_fragment fragmentMain;       // 6
rs_program_vertex vertexArea0;          // 7
rs_program_vertex vertexArea1;          // 8
rs_program_vertex vertexArea2;          // 9
rs_program_vertex vertexArea3;          // 10
rs_program_vertex vertexArea4;          // 11
rs_program_fragment fragmentArea0;      // 12
rs_program_fragment fragmentArea1;      // 13
rs_program_fragment fragmentArea2;      // 14
rs_program_fragment fragmentArea3;      // 15
rs_program_fragment fragmentArea4;      // 16
bool transparentArea0;                  // 17
bool transparentArea1;                  // 18
bool transparentArea2;                  // 19
bool transparentArea3;                  // 20
bool transparentArea4;                  // 21
rs_mesh mesh;                           // 22
rs_font font;                           // 23
rs_program_raster rasterDefault;        // 24
rs_program_raster rasterCullFront;      // 25
rs_program_raster rasterCullNone;       // 26
int primitiveCount = 0;                 // 27: primitives to draw
int frameCount = 0;                     // 28: frames in the current second
int rotate = 1;                         // 29: 1 rotates the ship
int showFps = 0;                        // 30: 1 draws the frame rate
bool hdBackground = false;              // 31
int lastSlot = 0;                       // 32: the second being counted
float timeScale = 1.0f;                 // 33: seconds to shader time
float offset = 0.0f;                    // 34: rotation angle in degrees
float4 constantColor = {1.0f, 1.0f, 1.0f, 1.0f}; // 35: text colour
int framesPerSecond = 0;                // 36: frames in the last whole second
float boosterGain = 1.0f;               // 37

static char text[12];

static void fillTransform(float time) {
    float aspect = (float) rsgGetWidth() / (float) rsgGetHeight();

    rsMatrixLoadRotate(&transform->World, offset, 0.0f, 1.0f, 0.0f);
    rsMatrixScale(&transform->World, boosterGain, boosterGain, boosterGain);
    rsMatrixLoadTranslate(&transform->View, 0.0f, 0.0f, -3.0f);
    rsMatrixLoadPerspective(&transform->Projection, 45.0f, aspect, 0.1f, 100.0f);
    rsMatrixLoadMultiply(&transform->ViewProjection, &transform->Projection, &transform->View);
    rsMatrixLoadMultiply(&transform->WorldViewProjection, &transform->ViewProjection, &transform->World);

    rsMatrixLoad(&transform->WorldInverse, &transform->World);
    rsMatrixInverse(&transform->WorldInverse);
    rsMatrixLoad(&transform->WorldInverseTranspose, &transform->WorldInverse);
    rsMatrixTranspose(&transform->WorldInverseTranspose);
    rsMatrixLoad(&transform->ViewInverse, &transform->View);
    rsMatrixInverse(&transform->ViewInverse);
    rsMatrixLoad(&transform->ViewInverseTranspose, &transform->ViewInverse);
    rsMatrixTranspose(&transform->ViewInverseTranspose);
    rsMatrixLoad(&transform->ProjectionInverse, &transform->Projection);
    rsMatrixInverse(&transform->ProjectionInverse);
    rsMatrixLoad(&transform->ViewProjectionInverse, &transform->ViewProjection);
    rsMatrixInverse(&transform->ViewProjectionInverse);

    transform->EyePosition = rsMatrixMultiply(&transform->ViewInverse, (float4) {0.0f, 0.0f, 0.0f, 1.0f});
    transform->Scale = boosterGain;
    rsgAllocationSyncAll(rsGetAllocation(transform));

    sun->Time = (float4) {time, sin(time), cos(time), 0.0f};
    rsgAllocationSyncAll(rsGetAllocation(sun));
}

static void drawArea(int index, rs_program_vertex vertex, rs_program_fragment fragment, bool transparent) {
    rsgBindProgramVertex(vertex);
    rsgBindProgramFragment(fragment);
    if (transparent) {
        rsgBindProgramStore(storeAlphaDepth);
    } else {
        rsgBindProgramStore(storeNoneDepth);
    }
    rsgDrawMesh(mesh, index);
}

static void drawFrameRate() {
    int second = (int) (rsUptimeMillis() / 1000);
    frameCount++;
    if (second != lastSlot) {
        framesPerSecond = frameCount;
        frameCount = 0;
        lastSlot = second;
    }

    int value = framesPerSecond;
    int start = 10;
    text[11] = 0;
    do {
        text[start--] = '0' + value % 10;
        value /= 10;
    } while (value > 0 && start >= 0);

    rsgBindFont(font);
    rsgFontColor(constantColor.x, constantColor.y, constantColor.z, constantColor.w);
    rsgDrawText(text + start + 1, 10, 20);
}

int root() {
    if (rotate == 1) {
        offset += rsGetDt() * 20.0f;
    }
    fillTransform(rsUptimeMillis() / 1000.0f * timeScale);

    rsgClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    rsgClearDepth(1.0f);
    rsgBindProgramRaster(rasterDefault);

    rsgBindProgramVertex(vertexMain);
    rsgBindProgramFragment(fragmentMain);
    rsgBindProgramStore(storeNone);
    rsgDrawQuad(-1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f);

    for (int i = 0; i < primitiveCount && i < 5; i++) {
        switch (i) {
            case 0: drawArea(i, vertexArea0, fragmentArea0, transparentArea0); break;
            case 1: drawArea(i, vertexArea1, fragmentArea1, transparentArea1); break;
            case 2: drawArea(i, vertexArea2, fragmentArea2, transparentArea2); break;
            case 3: drawArea(i, vertexArea3, fragmentArea3, transparentArea3); break;
            case 4: drawArea(i, vertexArea4, fragmentArea4, transparentArea4); break;
        }
    }

    if (showFps == 1) {
        drawFrameRate();
    }
    return 20;
}
