/*
 * Runs the game scene's ambient particle layers from one shared instance. Worlds 1 and 4 get a
 * bird group built from the feather images, world 2 gets three firefly lanes and world 3 gets
 * three blister lanes. Every world also gets a group that follows the player, built from the p1
 * images, and a shape-drawn burst tied to cutscenes. loadForState loads each pack, builds a
 * SpriteManager with a motion scene and a PieceSprite renderer, and leaves it disabled.
 * enableForState then switches on the groups for the current worldId, and the per-frame draw
 * methods move the scenes, wrap or remove sprites, then update and render. Config.useAlpha picks
 * between Image and AlphaImage, and loading and building must see the same value.
 */
package game;

import app.core.AlphaImage;
import app.core.ArrayUtil;
import app.core.Config;
import app.core.FixedMath;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.sprite.ClampedSprite;
import app.sprite.JitterModifier;
import app.sprite.Motion;
import app.sprite.MotionPath;
import app.sprite.PositionedSprite;
import app.sprite.ShapeDrawer;
import app.sprite.SpriteGroup;
import app.sprite.SpriteManager;
import app.sprite.SpriteState;
import app.tilemap.Viewport;
import game.actor.Cutscene;
import game.actor2.Mover;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Class for loading and drawing all sprite groups
 * e.g. feathers, fireflies, blisters
 */
public class ItemLayer
{
    public final int areaHeight = 300;
    
    public SpriteManager birdGroup;
    
    /**
     * Width given to setCenteredSize for the blister and bird scenes; drawBirdLayer and
     * drawBlisterGroups wrap with their own local 300, so changing this field alone leaves their
     * wrap span as it is.
     */
    public final int areaWidth = 300;
    
    /**
     * Three lanes, where lane i is drawn at laneOffsets[i] below the viewport top; built only when
     * loadForState runs for world 3.
     */
    public SpriteManager blisterGroups[];
    
    /**
     * Three lanes for world 2, drawn one per call by drawFireflyLane with slot 0, 1 or 2.
     */
    public SpriteManager fireflyGroups[];
    
    /**
     * Cutscene burst group; loadForState builds it before its Game.loaded check, so it exists even
     * when every other group is skipped.
     */
    public SpriteManager featherGroup;
    
    /**
     * Ten-state group of p1 pieces whose modifiers 0 to 2 must be MotionPath instances, because
     * updateFeatherPositions reads them by index and casts them.
     */
    public SpriteManager playerGroup;
    
    /**
     * Each resource trio below is filled by its loader: one of the Image and the AlphaImage is
     * set, according to Config.useAlpha, and the SpriteData is set in both cases.
     */
    public Image p1Image;
    public AlphaImage p1FrameSet;
	public SpriteData p1Sprite;
    
    public Image fireflyImage;
    public AlphaImage fireflyFrameSet;
	public SpriteData fireflySprite;
    
    public Image blisterImage;
    public AlphaImage blisterFrameSet;
	public SpriteData blisterSprite;
    
    public Image featherImage;
    public AlphaImage featherFrameSet;
	public SpriteData featherSprite;
    
    private Image backImage;
    private SpriteData backSprite;
    private SpriteManager hudLayers[];
	private static ItemLayer instance;
	
	private ItemLayer()
	{
	}
	
	/**
	 * Creates the instance on first use; the draw methods go through this rather than this object,
	 * so they always act on the shared instance.
	 */
	public static ItemLayer getInstance()
	{
		if(instance == null)
			instance = new ItemLayer();
		return instance;
	}
	
	/**
	 * A disabled group is neither advanced nor drawn, so disabling freezes its sprites where they
	 * are rather than resetting them; update runs before render so each frame shows the advanced
	 * state.
	 */
	public void updateAndDrawGroup(Graphics g, SpriteManager group)
	{
		if(!group.isEnabled())
			return;
		group.update();
		group.render(g);
	}
	
	/**
	 * Sets the renderer origin to the map viewport so sprites held in world coordinates are drawn
	 * relative to the view; updateAndDrawGroup checks the enabled state again.
	 */
	public void drawGroupAt(Graphics g, SpriteManager group, Viewport mapView)
	{
		if(!group.isEnabled())
			return;
		group.getRenderer().setOrigin(mapView.getPosX(), mapView.getPosY());
		updateAndDrawGroup(g, group);
	}
	
	/**
	 * Drops the loaded images and sprite data, but the managers and the PieceSprite renderers
	 * built from them keep their own references, and the AlphaImage fields are left as they are.
	 */
	public void release()
	{
            backImage = null;
            backSprite = null;
            fireflyImage = null;
            fireflySprite = null;
            blisterImage = null;
            blisterSprite = null;
            featherImage = null;
            featherSprite = null;
            p1Image = null;
            p1Sprite = null;
            hudLayers = null;
	}
    
	/**
	 * Builds three horizontal lanes from parallel arrays indexed by lane. For example, lane 1 gets
	 * range 1.5 to 3.0, life 30 to 50, 5 states and item index 1 or 2. loadBlisterImages must run
	 * first, because buildGroup reads the blister image fields.
	 */
	public void createBlisters()
    {
        blisterGroups = new SpriteManager[3];
        String rangeMinStr[] = {
            "1.0", "1.5", "2.5"
        };
        String rangeMaxStr[] = {
            "2.5", "3.0", "6"
        };
        int speedMin[] = {
            40, 30, 20
        };
        int speedMax[] = {
            70, 50, 45
        };
        int maxSprites[] = {
            8, 5, 4
        };
        int itemStart[] = {
            3, 1, 0
        };
        int itemEnd[] = {
            3, 2, 0
        };
        int yOffsets[] = {
            160, 210, 260
        };
        // Must equal the length of every array above, which is 3, or the loop indexes past them.
        int numGroups = 3;
        int amplitude = 60;
        for(int i = 0; i < numGroups; i++)
        {
            ClampedSprite motion = new ClampedSprite();
            motion.setPosition(Config.offsetX, yOffsets[i]);
            motion.setAngle(270);
            motion.setAmplitude(0);
            motion.setRange(FixedMath.parse(rangeMinStr[i]), FixedMath.parse(rangeMaxStr[i]));
            motion.setLifeRange(speedMin[i], speedMax[i]);
            // Emission area is areaWidth (300) wide and amplitude (60) high, centred on the lane
            // position set above.
            motion.setCenteredSize(areaWidth, amplitude);
            SpriteManager group = new SpriteManager(maxSprites[i]);
            group.setCounterRange(155, 220);
            int count = group.getStateCount();
            int minIdx = itemStart[i];
            int maxIdx = itemEnd[i];
            for(int s = 0; s < count; s++)
            {
                SpriteState sprite = group.getState(s);
                // maxIdx + 1 is passed so itemEnd is treated as inclusive, the same pattern used
                // by every group built here.
                sprite.itemIndex = ArrayUtil.randomRange(minIdx, maxIdx + 1);
                if(Config.useAlpha)
                {
                    // With alpha, each state gets its own starting counter and speed, so states
                    // start staggered rather than identical.
                    sprite.counter = ArrayUtil.randomRange(155, 220);
                    // Subtracting 5 shifts the random range down so the speed offset is centred on
                    // zero.
                    sprite.speed = ArrayUtil.randomRange(0, 11) - 5;
                }
            }
            
            int spriteCount = 4;
            // Each lane's renderer holds four PieceSprite pieces that share the blister image and
            // sprite data.
            buildGroup(group, spriteCount, blisterImage, blisterSprite, blisterFrameSet);
            group.setScene(motion);
            blisterGroups[i] = group;
        }

    }
    
    public void enableBlisters()
    {
        for(int i = 0; i < blisterGroups.length; i++)
            blisterGroups[i].enable();

    }
    
    /**
     * Disables every blister group; loadForState calls this right after creation so the lanes
     * start frozen until enableForState.
     */
    public void disableBlisters()
    {
        for(int i = 0; i < blisterGroups.length; i++)
            blisterGroups[i].disable();

    }
    
    public void loadBlisterImages()
    {
        // Both files come from the /r10 pack in one call; files[0] is the png and files[1] the
        // sprite description, in the order of the name array.
        ResourceLoader2 loader = new ResourceLoader2("/r10", false);
        String blisterFiles[] = {
            "blister.png", "blister.sprite"
        };
        ResourceEntry files[] = loader.loadEntries(blisterFiles);
        if(!Config.useAlpha)
        {
            blisterImage = files[0].getImage();
            blisterSprite = new SpriteData(files[1]);
        } else
        {
            blisterFrameSet = files[0].getAlphaImage();
            blisterSprite = new SpriteData(files[1]);
        }
    }
    
    /**
     * Uses the same lane setup as createBlisters, but all three lanes share Config.baseY and a
     * Config.sizeX by Config.offsetY area, and each lane gets its own JitterModifier. For example,
     * lane 0 has 12 states, item index 2 only, range 1.0 to 2.5 and life 90 to 120.
     */
    public void createFireflies()
    {
        fireflyGroups = new SpriteManager[3];
        String rangeMinStr[] = {
            "1.0", "1.5", "2.0"
        };
        String rangeMaxStr[] = {
            "2.5", "3.0", "4"
        };
        int speedMin[] = {
            90, 70, 60
        };
        int speedMax[] = {
            120, 110, 120
        };
        int maxSprites[] = {
            12, 8, 6
        };
        int itemStart[] = {
            2, 1, 0
        };
        int itemEnd[] = {
            2, 1, 0
        };
        for(int i = 0; i < 3; i++)
        {
            ClampedSprite motion = new ClampedSprite();
            motion.setPosition(Config.offsetX, Config.baseY);
            motion.setAngle(180);
            motion.setAmplitude(180);
            motion.setRange(FixedMath.parse(rangeMinStr[i]), FixedMath.parse(rangeMaxStr[i]));
            motion.setLifeRange(speedMin[i], speedMax[i]);
            motion.setCenteredSize(Config.sizeX, Config.offsetY);
            SpriteManager group = new SpriteManager(maxSprites[i]);
            // The group range is 150 to 255, while the starting counters set below are drawn only
            // from 155 to 220.
            group.setCounterRange(150, 255);
            int count = group.getStateCount();
            int minIdx = itemStart[i];
            int maxIdx = itemEnd[i];
            for(int s = 0; s < count; s++)
            {
                SpriteState sprite = group.getState(s);
                sprite.itemIndex = ArrayUtil.randomRange(minIdx, maxIdx + 1);
                if(Config.useAlpha)
                {
                    sprite.counter = ArrayUtil.randomRange(155, 220);
                    sprite.speed = ArrayUtil.randomRange(0, 11) - 5;
                }
            }
            
            // A new modifier is made per lane, so no two groups share one instance; period, spread
            // and chance are given as fixed-point values.
            JitterModifier shake = new JitterModifier();
            shake.setPeriod(5, 10);
            shake.setKeepLength(true);
            shake.setSpread(FixedMath.parse("1.2"));
            shake.setChance(FixedMath.parse("0.3"));
            int spriteCount = 3;
            buildGroup(group, spriteCount, fireflyImage, fireflySprite, fireflyFrameSet);
            group.setScene(motion);
            group.addModifier(shake);
            fireflyGroups[i] = group;
        }

    }
    
    public void enableFireflies()
    {
        for(int i = 0; i < fireflyGroups.length; i++)
            fireflyGroups[i].enable();

    }
    
    public void disableFireflies()
    {
        for(int i = 0; i < fireflyGroups.length; i++)
            fireflyGroups[i].disable();

    }
    
    public void loadFireflyImages()
    {
        // Same two-file pattern as loadBlisterImages: png first, sprite description second, with
        // the useAlpha branch choosing the image field.
        ResourceLoader2 loader = new ResourceLoader2("/r10", false);
        String fireflyFiles[] = {
            "firefly.png", "firefly.sprite"
        };
        ResourceEntry files[] = loader.loadEntries(fireflyFiles);
        if(!Config.useAlpha)
        {
            fireflyImage = files[0].getImage();
            fireflySprite = new SpriteData(files[1]);
        } else
        {
            fireflyFrameSet = files[0].getAlphaImage();
            fireflySprite = new SpriteData(files[1]);
        }
    }
    
    /**
     * Builds playerGroup, not featherGroup: ten states with a fixed range of 30.0, a life of 80
     * and a counter held at 255, plus three MotionPath modifiers whose start points
     * updateFeatherPositions resets every frame.
     */
    public void createFeathers()
    {
        playerGroup = new SpriteManager(10);
        String rangeMinStr = "30.0";
        String rangeMaxStr = "30.0";
        int speedMin = 80;
        int speedMax = 80;
        int itemStart = 0;
        int itemEnd = 0;
        // No position is set here; followPlayer moves the scene before each allocate.
        Motion motion = new PositionedSprite();
        motion.setAngle(0);
        motion.setAmplitude(0);
        motion.setRange(FixedMath.parse(rangeMinStr), FixedMath.parse(rangeMaxStr));
        motion.setLifeRange(speedMin, speedMax);
        playerGroup.setCounterRange(255, 255);
        int count = playerGroup.getStateCount();
        int minIdx = itemStart;
        int maxIdx = itemEnd;
        for(int s = 0; s < count; s++)
        {
            SpriteState sprite = playerGroup.getState(s);
            sprite.itemIndex = ArrayUtil.randomRange(minIdx, maxIdx + 1);
            if(Config.useAlpha)
            {
                sprite.counter = ArrayUtil.randomRange(155, 220);
                sprite.speed = ArrayUtil.randomRange(0, 11) - 5;
            }
        }
        
        // Modifier order matters: index 0 becomes the path at the player, 1 the path 100 px higher
        // and 2 the sideways path, as read in updateFeatherPositions.
        MotionPath line1 = new MotionPath();
        line1.setSpeed(FixedMath.parse("5.0"));
        line1.setStart(60, 40);
        MotionPath line2 = new MotionPath();
        line2.setSpeed(FixedMath.parse("2.0"));
        line2.setStart(60, 40);
        MotionPath line3 = new MotionPath();
        line3.setSpeed(FixedMath.parse("2.0"));
        line3.setStart(60, 40);
        int spriteCount = 1;
        buildGroup(playerGroup, spriteCount, p1Image, p1Sprite, p1FrameSet);
        playerGroup.setScene(motion);
        playerGroup.addModifier(line1);
        playerGroup.addModifier(line2);
        playerGroup.addModifier(line3);
        // Automatic allocation is off, so sprites appear only through the allocate call in
        // followPlayer.
        playerGroup.setAutoAlloc(false);
    }
    
    /**
     * Emits one sprite beside the player. With direction 4 the scene sits 10 px right at angle
     * 330, and with any other direction 10 px left at angle 210. For example, a player at (100,
     * 80) facing 4 emits from (110, 80). createFeathers must have run first.
     */
    public void followPlayer()
    {
        if(!Game.loaded)
            return;
        Motion motion = playerGroup.getScene();
        Mover player = GameData.getInstance().player;
        byte moveState = player.getDirection();
        int offsetX = 0;
        int angle = 210;
        if(moveState == 4)
        {
            offsetX = 10;
            angle = 330;
        } else
        {
            offsetX = -10;
        }
        motion.setPosition(player.getScreenX() + offsetX, player.getScreenY());
        motion.setAngle(angle);
        playerGroup.allocate(1);
    }
    
    public void enablePlayerGroup()
    {
        playerGroup.enable();
    }
    
    public void disablePlayerGroup()
    {
        playerGroup.disable();
    }
    
    public void loadP1Images()
    {
        // The player pack is /r11, unlike the ambient packs in /r10; files[0] is the png and
        // files[1] the sprite data.
        ResourceLoader2 loader = new ResourceLoader2("/r11", false);
        String p1Files[] = {
            "p1.png", "p1.sprite"
        };
        ResourceEntry files[] = loader.loadEntries(p1Files);
        if(!Config.useAlpha)
        {
            p1Image = files[0].getImage();
            p1Sprite = new SpriteData(files[1]);
        } else
        {
            p1FrameSet = files[0].getAlphaImage();
            p1Sprite = new SpriteData(files[1]);
        }
    }
    
    /**
     * Each frame, anchors the paths 20 px above the player's screen point. Path 0 starts there,
     * path 1 starts 100 px higher, and path 2 starts 80 px to the side (left when direction is 4)
     * and 50 px higher. For example, a player at (100, 200) facing 4 gives starts (100, 180),
     * (100, 80) and (20, 130). Unlike updateAndDrawGroup, this does not check isEnabled.
     */
    public void updateFeatherPositions(Graphics g)
    {
        Mover player = GameData.getInstance().player;
        int x = player.getScreenX();
        int y = player.getScreenY();
        y -= 20;
        int dx = 0;
        if(player.getDirection() == 4)
            dx = -80;
        else
            dx = 80;
        ((MotionPath)playerGroup.getModifier(0)).setStart(x, y);
        ((MotionPath)playerGroup.getModifier(1)).setStart(x, y - 100);
        ((MotionPath)playerGroup.getModifier(2)).setStart(x + dx, y - 50);
        SpriteState sprites[] = playerGroup.getStates();
        // An 18-px-wide box centred on the player's x, running 100 px down from 20 px above the
        // anchor.
        Rect bounds = new Rect(x - 9, y - 20, 18, 100);
        for(int i = 0; i < sprites.length; i++)
        {
            SpriteState s = sprites[i];
            if(!s.active || !bounds.contains(s.getX(), s.getY()))
                continue;
            // Active sprites inside the box are switched off before update and render run for this
            // frame.
            s.active = false;
        }

        playerGroup.update();
        playerGroup.render(g);
    }
    
    /**
     * One lane of 40 states at y 260 using the feather images, with item index 0 to 3;
     * loadFeatherImages must run first.
     */
    public void createBirdGroup()
    {
        birdGroup = new SpriteManager(40);
        String rangeMinStr = "2.5";
        String rangeMaxStr = "3.0";
        int speedMin = 120;
        int speedMax = 140;
        int itemStart = 0;
        int itemEnd = 3;
        int yOffset = 260;
        int amplitude = 60;
        ClampedSprite motion = new ClampedSprite();
        motion.setPosition(Config.offsetX, yOffset);
        motion.setAngle(270);
        motion.setAmplitude(0);
        motion.setRange(FixedMath.parse(rangeMinStr), FixedMath.parse(rangeMaxStr));
        motion.setLifeRange(speedMin, speedMax);
        motion.setCenteredSize(areaWidth, amplitude);
        birdGroup.setCounterRange(125, 200);
        int count = birdGroup.getStateCount();
        int minIdx = itemStart;
        int maxIdx = itemEnd;
        for(int s = 0; s < count; s++)
        {
            SpriteState sprite = birdGroup.getState(s);
            sprite.itemIndex = ArrayUtil.randomRange(minIdx, maxIdx + 1);
            if(Config.useAlpha)
            {
                sprite.counter = ArrayUtil.randomRange(125, 200);
                sprite.speed = ArrayUtil.randomRange(0, 11) - 5;
            }
        }
        
        int spriteCount = 4;
        buildGroup(birdGroup, spriteCount, featherImage, featherSprite, featherFrameSet);
        birdGroup.setScene(motion);
        // Automatic allocation is off, so tickBirdFrame's allocate(1) is the only way birds are
        // spawned.
        birdGroup.setAutoAlloc(false);
    }
    
    public void enableBirds()
    {
        birdGroup.enable();
    }
    
    public void disableBirds()
    {
        birdGroup.disable();
    }
    
    /**
     * Counts down once per tickBirdFrame call; on reaching 0 it resets to 4 and one bird is
     * allocated, so one call per frame gives a bird every fourth frame.
     */
    int frameCounter = 4;
    /**
     * Offsets added to the viewport y for blister lane i in drawBlisterGroups; they equal the
     * yOffsets that createBlisters uses only for the starting position.
     */
    int laneOffsets[] = {
        160, 210, 260
    };
    
    public void tickBirdFrame()
    {
        if(!Game.loaded)
            return;
        // birdGroup exists only after loadForState ran for world 1 or 4, so other worlds skip the
        // countdown.
        if(birdGroup != null)
        {
            frameCounter--;
            if(frameCounter <= 0)
            {
                frameCounter = 4;
                birdGroup.allocate(1);
            }
        }
    }
    
    public void loadFeatherImages()
    {
        // Loads the feather image and sprite data that createBirdGroup passes to buildGroup.
        ResourceLoader2 loader = new ResourceLoader2("/r10", false);
        String featherFiles[] = {
            "feather.png", "feather.sprite"
        };
        ResourceEntry files[] = loader.loadEntries(featherFiles);
        if(!Config.useAlpha)
        {
            featherImage = files[0].getImage();
            featherSprite = new SpriteData(files[1]);
        } else
        {
            featherFrameSet = files[0].getAlphaImage();
            featherSprite = new SpriteData(files[1]);
        }
    }
    
    public void loadForState()
    {
    	// Runs before the Game.loaded check, so updateBirdFeathers has a group even when the rest
    	// of this method is skipped.
    	createFeatherGroup();
        if(!Game.loaded)
            return;
        switch(GameController.getInstance().worldId)
        {
            // Worlds 4 and 1 share the bird setup. In each case images load before the group is
            // built, then the group is disabled until enableForState.
            case 4:
            case 1:
                loadFeatherImages();
            	createBirdGroup();
            	disableBirds();
                break;

            // In each case the images load first, then the group is built from them and left
            // disabled until enableForState.
            case 2:
            	loadFireflyImages();
            	createFireflies();
            	disableFireflies();
                break;

            case 3:
            	loadBlisterImages();
            	createBlisters();
            	disableBlisters();
                break;
        }
    	// Every loaded world gets the player group; worlds outside 1 to 4 get only this, and the
    	// p1 images must load before createFeathers reads them.
    	loadP1Images();
    	createFeathers();
    	disablePlayerGroup();
    }
    
    /**
     * Must follow loadForState for the same worldId, because it enables groups that only that call
     * creates.
     */
    public void enableForState()
    {
        if(!Game.loaded)
            return;
        switch(GameController.getInstance().worldId)
        {
            case 4:
            case 1:
            	enableBirds();
                break;
            case 2:
            	enableFireflies();
                break;
            case 3:
            	enableBlisters();
                break;
        }
    	enablePlayerGroup();
    }
    
    /**
     * Makes spriteCount PieceSprite pieces that share one image and sprite data, tags each with
     * its slot index and a random start frame from randomInt(4), and installs them as the group's
     * renderer. Both image forms are passed so the useAlpha branch can choose, and the unchosen
     * one may be unset.
     */
    private void buildGroup(SpriteManager group, int spriteCount, Image image, SpriteData sprite, AlphaImage alphaImage)
    {
        PieceSprite sprites[] = new PieceSprite[spriteCount];
        for(int i = 0; i < sprites.length; i++)
        {
            if(!Config.useAlpha)
                sprites[i] = new PieceSprite(image, sprite);
            else
                sprites[i] = new PieceSprite(alphaImage, sprite);
            sprites[i].setSlot(i);
            int frame = ArrayUtil.randomInt(4);
            sprites[i].setFrame(frame);
        }

        SpriteGroup spriteRenderer = new SpriteGroup();
        for(int i = 0; i < sprites.length; i++)
            spriteRenderer.add(sprites[i]);

        group.setRenderer(spriteRenderer);
    }
    
    /**
     * Draws the player-following group, not featherGroup, by delegating to updateFeatherPositions.
     */
    public void drawFeatherLayer(Graphics g)
    {
        if(!Game.loaded)
            return;
        getInstance().updateFeatherPositions(g);
    }
    
    /**
     * For worlds 4 and 1, centres the scene on the viewport plus the Config offsets. It then wraps
     * active sprites within a 300-wide window around that x. For example, with x at 400 the window
     * is 250 to 550, so a sprite at 560 moves to 260 and one at 240 moves to 540.
     */
    public void drawBirdLayer(Graphics g)
    {
        if(!Game.loaded)
            return;
        if(GameController.getInstance().worldId == 4 || GameController.getInstance().worldId == 1)
        {
            Viewport mapView = GameController.getInstance().mapView.getViewport();
            int x = mapView.getPosX() + Config.offsetX;
            int y = mapView.getPosY() + Config.offsetY;
            SpriteManager group = getInstance().birdGroup;
            Motion scene = group.getScene();
            int areaWidth = 300;
            int minWrap = x - (areaWidth >> 1);
            int maxWrap = x + (areaWidth >> 1);
            scene.setPosition(x, y);
            // sprites leaving the area on one side re-enter on the other
            SpriteState sprites[] = group.getStates();
            for(int i = 0; i < sprites.length; i++)
            {
                SpriteState s = sprites[i];
                if(s.active)
                {
                    int px = s.getX();
                    if(px > maxWrap)
                        s.position.x = FixedMath.fromInt(px - areaWidth);
                    else
                    if(px < minWrap)
                        s.position.x = FixedMath.fromInt(px + areaWidth);
                }
            }

            getInstance().drawGroupAt(g, group, mapView);
        }
    }
    
    /**
     * World 3 only: moves each lane's scene to the viewport x plus Config.offsetX and the viewport
     * y plus laneOffsets[i], then wraps sprites the same way as drawBirdLayer. Unlike the bird
     * path, Config.offsetY is not added to y.
     */
    public void drawBlisterGroups(Graphics g)
    {
        if(!Game.loaded)
            return;
        if(GameController.getInstance().worldId != 3)
            return;
        SpriteManager groups[] = getInstance().blisterGroups;
        int count = groups.length;
        Viewport mapView = GameController.getInstance().mapView.getViewport();
        int x = mapView.getPosX() + Config.offsetX;
        int y = mapView.getPosY();
        int areaWidth = 300;
        int minWrap = x - (areaWidth >> 1);
        int maxWrap = x + (areaWidth >> 1);
        for(int i = 0; i < count; i++)
        {
            SpriteManager group = groups[i];
            group.getScene().setPosition(x, y + laneOffsets[i]);
            SpriteState sprites[] = group.getStates();
            for(int s = 0; s < sprites.length; s++)
            {
                SpriteState sprite = sprites[s];
                if(!sprite.active)
                    continue;
                int px = sprite.getX();
                if(px > maxWrap)
                    sprite.position.x = FixedMath.fromInt(px - areaWidth);
                else
                if(px < minWrap)
                    sprite.position.x = FixedMath.fromInt(px + areaWidth);
            }

            getInstance().drawGroupAt(g, group, mapView);
        }

    }
    
    /**
     * slot selects lane 0, 1 or 2; unlike the bird and blister paths, no renderer origin is set
     * from the viewport here.
     */
    public void drawFireflyLane(Graphics g, int slot)
    {
        if(!Game.loaded)
            return;
        if(GameController.getInstance().worldId != 2)
            return;
        SpriteManager group = getInstance().fireflyGroups[slot];
        getInstance().updateAndDrawGroup(g, group);
    }
    
    /**
     * Builds a 20-state group drawn by ShapeDrawer in the single colour 0xb9bc8a, giving each
     * state a width and a height of 1 or 2. Automatic allocation is off, and no position is set
     * here, because updateBirdFeathers places the scene and allocates three states per call.
     */
    public void createFeatherGroup()
    {
        String rangeMinStr = "1.5";
        String rangeMaxStr = "3";
        int speedMin = 5;
        int speedMax = 10;
        int minWidth = 1;
        int maxWidth = 2;
        int minHeight = 1;
        int maxHeight = 2;
        ClampedSprite motion = new ClampedSprite();
        motion.setAngle(90);
        motion.setAmplitude(10);
        motion.setRange(FixedMath.parse(rangeMinStr), FixedMath.parse(rangeMaxStr));
        motion.setLifeRange(speedMin, speedMax);
        motion.setBounds(-10, 0, 10, 5);
        motion.setColorRange(0xb9bc8a, 0xb9bc8a);
        ShapeDrawer renderer = new ShapeDrawer((byte)1);
        SpriteManager group = new SpriteManager(20);
        group.setAutoAlloc(false);
        
        int count = group.getStateCount();
        for(int s = 0; s < count; s++)
        {
            SpriteState sprite = group.getState(s);
            sprite.width = ArrayUtil.randomRange(minWidth, maxWidth + 1);
            sprite.height = ArrayUtil.randomRange(minHeight, maxHeight + 1);
        }
        
        group.setScene(motion);
        group.setRenderer(renderer);
        featherGroup = group;
    }
    
    /**
     * Tolerates a null group; the origin comes from mapCamera, with its y taken 5 px smaller.
     */
    public void drawGroup(Graphics g, SpriteManager group)
    {
        if(group == null || !group.isEnabled())
            return;
        group.getRenderer().setOrigin(((GameController.getInstance().mapCamera.getPosX())), ((GameController.getInstance().mapCamera.getPosY()) - 5));
        if(group == null || !group.isEnabled())
            return;
        group.update();
        group.render(g);
    }
    
    /**
     * Two-state cycle on cutscene.reversed: when the cutscene moves up and its timer reaches
     * 25, the group is enabled and shown; while reversed, each call emits 3 particles; moving
     * down hides the scene and clears the flag.
     */
    public void updateBirdFeathers(Cutscene cutscene)
    {
        SpriteManager group = getInstance().featherGroup;
        // The emit block runs before the flag is set below, so the call that sets reversed emits
        // nothing; emission starts on the next call.
        if(cutscene.reversed && group.isEnabled())
        {
            Rect bounds = cutscene.getCurrentSpan();
            int centerX = bounds.getCenterX();
            int y = bounds.getY();
            int h = bounds.getHeight();
            Motion scene = group.getScene();
            // Emits from the span's horizontal centre, 5 px inside its bottom edge; for example, a
            // span at y 100 with height 40 gives y 135.
            scene.setPosition(centerX, (y + h) - 5);
            group.allocate(3);
        }
        if(!cutscene.reversed)
        {
            if(cutscene.isMovingUp() && (cutscene.getFrameCounter() >= 25))
            {
                group.enable();
                group.getScene().show();
                cutscene.reversed = true;
            }
            
        } else
        if(cutscene.isMovingDown())
        {
            group.getScene().hide();
            cutscene.reversed = false;
        }
    }
}
