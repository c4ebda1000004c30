/*
 * Owns a fixed pool of sprite states and runs them each frame: update ages active states and
 * refills dead ones from the scene, applies every enabled modifier, then moves positions by
 * velocity and bounces counters, while render hands each active state to the renderer. States are
 * reused and never created after construction, so the pool size caps how many can be live at once.
 * A scene must be set before the first update while auto-allocation is on, and a renderer before
 * render.
 */
package app.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteManager {

    private Vector sprites;
    private Motion scene;
    private Vector modifiers;
    private RenderItem renderer;
    private SpriteState[] states;
    private boolean active;
    private boolean autoAlloc;
    private int counterMin;
    private int counterMax;

    public void setScene(Motion scene) {
        this.scene = scene;
    }

    public Motion getScene() {
        return scene;
    }

    public void addModifier(Modifier behavior) {
        modifiers.addElement(behavior);
    }

    public Modifier getModifier(int index) {
        return (Modifier) modifiers.elementAt(index);
    }

    public int getModifierCount() {
        return modifiers.size();
    }

    public void setRenderer(RenderItem renderer) {
        this.renderer = renderer;
    }

    public RenderItem getRenderer() {
        return renderer;
    }

    /**
     * Returns the pool array itself, so changes made through it affect the managed states.
     */
    public SpriteState[] getStates() {
        return states;
    }

    public SpriteState getState(int index) {
        return states[index];
    }

    /**
     * Every slot starts as a new inactive SpriteState; auto-allocation is on, so the first update
     * fills the slots from the scene.
     */
    public SpriteManager(int maxFX) {
        states = new SpriteState[maxFX];
        for (int i = 0; i < maxFX; i++) {
            states[i] = new SpriteState();
        }
        scene = null;
        sprites = new Vector();
        modifiers = new Vector();
        autoAlloc = true;
        active = true;
    }

    /**
     * Order matters here. States age and refill first, modifiers then adjust velocity, and
     * position finally moves by velocity.
     */
    public void update() {
        if (!active) {
            return;
        }
        updateSprites();
        applyModifiers();
        syncStates();
    }

    public void render(Graphics g) {
        if (!active) {
            return;
        }
        int count = getStateCount();
        for (int i = 0; i < count; i++) {
            SpriteState state = states[i];
            if (state.active) {
                renderer.draw(g, state);
            }
        }
        // Called once per pass, after all states are drawn, so per-frame renderer work such as
        // advancing animation runs once.
        renderer.reset();
    }

    public void setAutoAlloc(boolean autoAllocation) {
        this.autoAlloc = autoAllocation;
    }

    /**
     * Both values are clamped to 0..255 and used as the bounce limits in syncStates. setCounterRange(-4,
     * 300) stores 0 and 255.
     */
    public void setCounterRange(int min, int max) {
        int clampedMin = clampChannel(min);
        int clampedMax = clampChannel(max);

        counterMin = clampedMin;
        counterMax = clampedMax;
    }

    private int clampChannel(int intensity) {
        if (intensity < 0) {
            intensity = 0;
        } else if (intensity > 255) {
            intensity = 255;
        }
        return intensity;
    }

    public void enable() {
        active = true;
    }

    public void disable() {
        active = false;
    }

    public boolean isEnabled() {
        return active;
    }

    private void updateSprites() {
        int count = getStateCount();
        for (int i = 0; i < count; i++) {
            SpriteState state = states[i];
            if (state.active) {
                state.tick();
            }
            // Checked after tick, so a state that just died is refilled in the same frame;
            // allocate(1) takes the first inactive slot, which is this one when the scene is
            // visible, since earlier dead slots were already refilled.
            if (!state.active && autoAlloc) {
                allocate(1);
            }
        }
    }

    private void applyModifiers() {
        int count = getStateCount();
        int behaviorCount = getModifierCount();

        // Modifiers form the outer loop, so the first added modifier runs on all states before the
        // next, and later modifiers see its velocity changes.
        for (int i = 0; i < behaviorCount; i++) {
            Modifier behavior = getModifier(i);
            if (behavior.isEnabled()) {
                for (int j = 0; j < count; j++) {
                    SpriteState state = states[j];
                    if (state.active) {
                        behavior.update(state);
                    }
                }
            }
        }
    }

    private void syncStates() {
        int count = getStateCount();
        for (int i = 0; i < count; i++) {
            SpriteState state = states[i];
            if (state.active) {
                // position moves by velocity every frame.
                state.position.add(state.velocity);
                // Counters move by each state's speed between counterMin and counterMax, which are
                // both 0 until setCounterRange is called.
                state.bounce(counterMin, counterMax);
            }
        }
    }

    public int getStateCount() {
        return states.length;
    }

    public SpriteState[] allocate(int numToAllocate) {
        if (numToAllocate <= 0) {
            return new SpriteState[0];
        }
        // A hidden scene yields no states, so dead slots stay inactive until show is called.
        if (!scene.isEnabled()) {
            return new SpriteState[0];
        }

        SpriteState[] temp = new SpriteState[numToAllocate];
        int allocatedCount = 0;

        int count = getStateCount();
        for (int i = 0; i < count; i++) {
            if (!states[i].active) {
                scene.update(states[i]);
                temp[allocatedCount] = states[i];
                allocatedCount++;
                // Stops at numToAllocate; with fewer inactive slots the result is shorter, and it
                // is trimmed below to the number filled.
                if (allocatedCount >= numToAllocate) {
                    break;
                }
            }
        }

        SpriteState[] result = new SpriteState[allocatedCount];
        for (int i = 0; i < allocatedCount; i++) {
            result[i] = temp[i];
        }
        return result;
    }
}
