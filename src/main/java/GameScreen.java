/*
 * Runs one point-and-click adventure screen. It draws a scrolling scene backdrop with NPC sprites,
 * a slide-down item bar and a hand cursor, and turns key presses into cursor moves or taps. A tap
 * goes through handleTap, which checks the talk bubble, story hotspots, NPCs that hand over items,
 * item-use triggers and map exits in that order, all driven by the int tables held as fields.
 * Story progress lives in column 5 of stageTable: startDialog sets dialogActive, update calls
 * updateDialog to pick a text page from that progress, showText switches to dialogState, and
 * updateText advances the progress once the last page is confirmed. Inventory entries live in the
 * shared GraphicsUtil.list Vector and images in the shared GraphicsUtil.images array, so the
 * constructor must run before paint or update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * owner supplies screen size, font, key flags, frameCounter and chapterNumber, and chapterNumber
 * serves as the current scene id that column 0 of every table is matched against.
 */
public class GameScreen {

    // ── References ────────────────────────────────────────────────────────────
    GameCanvas owner;

    // ── Scroll position ───────────────────────────────────────────────────────
    private int mapX;
    /**
     * mapX and mapY are the draw offsets of the backdrop; scrollWithinBounds keeps them between
     * screenWidth - viewWidth (or screenHeight - viewHeight) and 0.
     */
    private int mapY;
    /**
     * Snapshot taken by the constructor after centerMap; restoreMapPosition copies it back on
     * every scene change, so each newly entered scene starts with the same camera and cursor.
     */
    public int savedMapX, savedOffsetX, savedMapY, savedOffsetY, savedCursorY, savedCursorX;

    // ── Cursor / step ─────────────────────────────────────────────────────────
    public int stepX = 10;
    /**
     * Pixels moved per key press, both for map scrolling and for the cursor; centerMap also counts
     * its loop in these steps.
     */
    public int stepY = 10;
    /**
     * offsetX/offsetY is the hand position in scene coordinates. paint adds mapX/mapY to draw it,
     * and handleKeys passes it unchanged to handleTap, so every hotspot in the tables is given in
     * scene coordinates.
     */
    public int offsetY = 0;
    public int offsetX = 0;
    /**
     * Cursor position in screen terms; canScroll compares it with half the screen size to decide
     * whether the map scrolls or only the cursor moves.
     */
    int cursorX, cursorY;

    // ── Direction constants ───────────────────────────────────────────────────
    static final byte DIR_UP    = 0;
    static final byte DIR_DOWN  = 1;
    static final byte DIR_LEFT  = 2;
    static final byte DIR_RIGHT = 3;

    // ── Screen / world bounds ─────────────────────────────────────────────────
    private int viewWidth   = 240;
    /**
     * Size of the backdrop, used only as the scroll limit in scrollWithinBounds.
     */
    private int viewHeight  = 320;
    /**
     * Area the hand box must stay inside, checked by isInsideBounds.
     */
    public int worldWidth  = 240;
    public int worldHeight = 320;

    // ── Cursor image ──────────────────────────────────────────────────────────
    private Image handImage;

    // ── Item slot bar position / layout ──────────────────────────────────────
    public int mapOriginX            = 0;
    /**
     * Origin of the item bar row. The constructor centres X on a 160-pixel span; Y stays 0 and the
     * bar is shifted vertically by panelOffset only when drawn.
     */
    public int mapOriginY            = 0;
    /**
     * itemSpacing is the distance between slot starts, and slotSize is the hit height and the
     * basis for centring a 40-pixel icon: (50 - 40) / 2 gives a 5-pixel inset.
     */
    public int itemSpacing  = 55;
    public int slotSize     = 50;

    // ── Panel show / hide ─────────────────────────────────────────────────────
    boolean panelShown;
    /**
     * Vertical shift of the item bar. update moves it by 10 per frame: showing goes -49, -39, -29,
     * -19, -9, 1 and stops, and paint draws at panelOffset - 1, so the bar lands at y 0. Hiding
     * walks back down to -49, which puts the 49-pixel bar fully above the screen.
     */
    int     panelOffset = -49;

    // ── Screen state ──────────────────────────────────────────────────────────
    public int state = 0;
    /**
     * state is compared against these two values; its initial 0 only lasts until the constructor
     * calls setState(idleState).
     */
    public int idleState = 1;
    public int dialogState = 2;

    // ── NPC talk bubble animation ─────────────────────────────────────────────
    boolean pulsing;
    /**
     * pulseStep runs 0..5 and is added to the bubble's y. While pulsing is true it climbs, and
     * once it reaches 5 pulsing clears and it falls back to 0.
     */
    int     pulseStep;

    // ── Data tables ───────────────────────────────────────────────────────────

    // Item definitions, indexed by type id
    private Item[] items;

    // Item bar scroll state
    public int  scrollX;
    /**
     * Set by a tap on a bar arrow and cleared by update once the bar has moved a full itemSpacing
     * or has reached its end.
     */
    public boolean scrollLeft;
    public boolean scrollRight;
    /**
     * Last finished scroll direction: 1 for right, 2 for left (also set to 2 while the bar eases
     * back after items are removed).
     */
    public int pendingScroll;

    // Image files to load into slots 2 and up
    public String[] imageNames = {"drawimage/tooj", "drawimage/image0", "drawimage/image1", "drawimage/image2",
            "drawimage/image3", "drawimage/image4", "drawimage/image5", "drawimage/image6", "drawimage/image7",
            "drawimage/image8", "drawimage/image9", "drawimage/image10", "drawimage/image11", "drawimage/image12",
            "drawimage/image13", "drawimage/image14", "drawimage/image15", "drawimage/image16", "drawimage/image17",
            "drawimage/image18", "drawimage/daoju0", "drawimage/daoju1", "drawimage/daoju2", "drawimage/daoju3",
            "drawimage/daoju4", "drawimage/daoju5", "drawimage/daoju6", "drawimage/file0", "drawimage/tiao"};

    // Image slot of each item's icon on the item bar (indexed by type id)
    public int[] itemIcons = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};

    // NPCs: { sceneId, imageSlot, actionType, state, x, y, w, h, giveItemIndex, animFrame }
    public int[][] npcs = {{2, 27, 0, 0, 60, 264, 32, 15, 0, 56}, {12, 13, 0, 0, 180, 200, 40, 40, 10, 56},
            {3, 5, 0, 0, 137, 232, 40, 40, 2, 56}, {6, 23, 0, 0, 110, 187, 41, 12, 7, 56},
            {7, 26, 0, 0, 170, 250, 41, 11, 4, 56}, {8, 18, 0, 0, 179, 175, 40, 40, 15, 56},
            {8, 20, 0, 0, 85, 105, 40, 40, 17, 56}, {11, 25, 0, 0, 200, 107, 25, 19, 5, 56},
            {10, 24, 0, 0, 90, 197, 41, 14, 6, 56}};

    // Map exits: { sourceScene, hotspotX, hotspotY, hotspotW, hotspotH, destScene, locked, msgFlag, msgIndex }
    public int[][] exits = {{1, 2, 115, 35, 97, 12, 0, 1, 1}, {1, 65, 152, 55, 67, 2, 0, 1, 2},
            {1, 183, 137, 52, 81, 3, 1, 0, 0}, {3, 0, 59, 74, 149, 4, 0, 0, 0}, {3, 180, 63, 56, 143, 5, 0, 0, 0},
            {4, 24, 153, 45, 56, 6, 0, 0, 0}, {4, 91, 151, 58, 60, 7, 0, 0, 0}, {4, 183, 149, 49, 67, 8, 0, 0, 0},
            {5, 18, 74, 35, 57, 11, 0, 0, 0}, {5, 61, 69, 40, 77, 10, 0, 0, 0}, {5, 135, 50, 78, 117, 9, 0, 0, 0},
            {2, 0, 280, 240, 38, 1, 0, 0, 0}, {3, 0, 280, 240, 38, 1, 0, 0, 0}, {4, 0, 280, 240, 38, 3, 0, 0, 0},
            {5, 0, 280, 240, 38, 3, 0, 0, 0}, {6, 0, 280, 240, 38, 4, 0, 0, 0}, {7, 0, 280, 240, 38, 4, 0, 0, 0},
            {8, 0, 280, 240, 38, 4, 0, 0, 0}, {9, 0, 280, 240, 38, 5, 0, 0, 0}, {10, 0, 280, 240, 38, 5, 0, 0, 0},
            {11, 0, 280, 240, 38, 5, 0, 0, 0}, {12, 0, 280, 240, 38, 1, 0, 0, 0}};

    // Item use triggers: { sceneId, requiredItemType, hotspotX, hotspotY, hotspotW, hotspotH, resultItemType, triggerType, keepItem }
    public int[][] triggers = {{2, 0, 51, 132, 68, 73, 1, 0, 0}, {6, 14, 16, 31, 102, 156, 3, 0, 0},
            {7, 3, 114, 53, 98, 164, 8, 0, 0}, {9, 8, 27, 131, 58, 55, 16, 0, 0}, {9, 16, 154, 112, 46, 115, 13, 0, 0},
            {11, 13, 66, 83, 111, 171, 13, 1, 0}, {11, 1, 66, 83, 111, 171, 9, 0, 0},
            {10, 10, 98, 20, 63, 83, 10, 1, 0}, {10, 12, 98, 20, 63, 83, 12, 1, 0},
            {12, 11, 21, 121, 207, 143, 11, 1, 0}, {12, 9, 21, 121, 207, 143, 9, 1, 0}};

    public boolean paused = false;

    // Story stages: { sceneId, hotspotX, hotspotY, hotspotW, hotspotH, progress, dialogueSet }
    public int[][] stageTable = {{2, 51, 132, 68, 73, 0, 0}, {6, 16, 31, 102, 156, 0, 1}, {7, 114, 53, 98, 164, 0, 2},
            {9, 27, 131, 58, 55, 0, 3}, {9, 154, 112, 46, 115, 0, 4}, {11, 66, 83, 111, 171, 0, 5},
            {10, 98, 20, 63, 83, 0, 6}};

    // Item combinations: { ingredientA, ingredientB, product, removeMode, extraRemoveType }
    public int[][] combos = {{2, 15, 18, 0, 0}, {17, 18, 14, 0, 0}};

    // ── Frame / particle tracking ─────────────────────────────────────────────
    private int selected;
    /**
     * Seven rows of {x, y, frame}. x and y offset a sparkle inside a selected slot, and frame
     * (0..2) picks the 5-pixel-wide cell of image slot 29 that drawSparkles cuts out.
     */
    private int[][] particles;

    // ── NPC / cart gameplay state ─────────────────────────────────────────────
    int animFrame = 0;
    /**
     * Loaded by updateNpcImages on entering scene 10 (npcImage) or scene 12 (cartImage), and
     * dropped on any other scene change.
     */
    public Image npcImage;
    public Image cartImage;
    /**
     * Set when item 11 is used on its scene-12 trigger. It makes drawNpcOverlays draw the cart and
     * is required before item 9 can be used.
     */
    public boolean cartOwned = false;
    /**
     * Set when item 9 is used; from then on update calls owner.changeScene on every frame.
     */
    boolean eventTriggered = false;
    /**
     * -1 until scene 10 is first entered. Bubble taps raise it from 0 to at most 3, and
     * re-entering the scene turns 3 into 4, which shows the NPC and lets the scene-10 dialogue
     * pass case 1.
     */
    int npcStage = -1;

    // ── Scene exit ────────────────────────────────────────────────────────────
    public int  exitCode;
    /**
     * An exit whose destScene is 0 queues scene 17 here, and update applies it on the next frame.
     */
    public int  pendingMap;
    public boolean exiting;

    // ── Inventory cursor (item list Vector lives in GraphicsUtil) ─────────────
    private boolean cursorMode;
    /**
     * Five hand positions along the bar for cursor mode, relative to mapOriginX/mapOriginY. x -25
     * falls on the left arrow (hit box -32..-10), 20, 75 and 125 fall in slots 0, 1 and 2 (0..50,
     * 55..105, 110..160), and 175 falls on the right arrow (170..192).
     */
    int[][] cursorOffsets = {
        {-25, 20}, {20, 20}, {75, 20}, {125, 20}, {175, 20}
    };
    /**
     * Width of the bar's clip window in slots: 3 * 55 = 165 pixels. It is also the item count
     * above which the arrows respond.
     */
    int visibleSlots = 3;
    /**
     * Wrapped lines of the current banner; setState and showMessage reset it, and drawMessage
     * skips drawing while it is null.
     */
    String[] messageLines;
    /**
     * Type id, not list index, of the selected inventory entry; -1 means none. Trigger matching
     * and combining compare against it.
     */
    private int selectedItem = -1;
    /**
     * Type id of the slot a selected item was dropped on; only cleared or passed straight into
     * combineItems.
     */
    private int hoveredItem = -1;
    /**
     * Pixels moved in the current arrow step. It grows by 11 per frame, and at 55 the step ends.
     * handleItemPress ignores the arrows while it is nonzero.
     */
    public int scrollProgress;
    public int textIndex;   // paginated text: next page to show
    public String[] pageLines = null;
    int textAlign;          // 0=red centered, 1=light centered, 2=light bottom
    /**
     * While true, update calls updateDialog every frame, and keys reach handleKeys only when no
     * text page is showing.
     */
    public boolean dialogActive;
    public int activeStage = -1;
    public boolean messageShowing;
    String message;
    /**
     * Banner top edge; it slides from -fontHeight to 0 and back in update.
     */
    public int messageY;
    /**
     * Frames the banner has stayed fully shown; it is hidden once this reaches messageDuration.
     */
    public int messageTimer;
    public int messageDuration = 30;

    /**
     * Resets the frame counter and drops any banner lines along with the state change; only the
     * constructor calls it, while showText and updateText write state directly.
     */
    private void setState(int state) {
        owner.frameCounter = 0;
        messageLines = null;
        this.state = state;
    }

    /**
     * Load order matters: the image array must exist before any loadImageSlot call, loadItems must
     * run before anything reads GraphicsUtil.list, and centerMap must run before the camera
     * snapshot so restoreMapPosition returns to the centred view.
     */
    public GameScreen(GameCanvas owner) {
        this.owner = owner;

        // Center the item bar horizontally
        mapOriginX = (owner.screenWidth - 160) / 2;

        // Prepare image pool
        GraphicsUtil.images = null;
        // 100 slots: 0 holds the scene, 1 the backdrop, and 2..30 the 29 imageNames entries, so
        // slot 29 holds the sparkle sheet and slot 30 the dialogue box.
        GraphicsUtil.images = new Image[100];
        // Slot 0 is chosen by chapterNumber and is reloaded on every scene change.
        GraphicsUtil.loadImageSlot(0, "drawimage/m" + owner.chapterNumber);   // scene background
        GraphicsUtil.loadImageSlot(1, "drawimage/beijing"); // backdrop
        for (int i = 0; i < imageNames.length; i++) {
            GraphicsUtil.loadImageSlot(2 + i, imageNames[i]);
        }

        // Build item definitions
        loadItems();

        // Cursor hand image
        handImage = GraphicsUtil.loadImage("drawimage/shou");

        // Presses right and down enough times to move roughly 112 by 160 pixels from the start;
        // see centerMap.
        centerMap(7, 10);

        // Save initial camera
        savedMapX = mapX;
        savedOffsetX = offsetX;
        savedMapY = mapY;
        savedOffsetY = offsetY;
        savedCursorY = cursorY;
        savedCursorX = cursorX;

        // Particles
        particles = new int[7][3];
        // The loop below then overwrites all three fields of every particle, so each one starts at
        // its own position and frame.
        updateSparkles();
        for (int i = 0; i < particles.length; i++) {
            particles[i][0] = GraphicsUtil.randomInt(35);
            particles[i][1] = GraphicsUtil.randomInt(35);
            particles[i][2] = GraphicsUtil.randomInt(2) - 1;
        }

        // The banner starts one font height above the screen, fully hidden.
        messageY = -owner.font.getHeight();
        setState(idleState);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  INIT HELPERS
    // ═════════════════════════════════════════════════════════════════════════

    public void restoreMapPosition() {
        // Puts camera and cursor back to the constructor snapshot; called on both immediate and
        // queued scene changes.
        mapX    = savedMapX;
        offsetX = savedOffsetX;
        mapY    = savedMapY;
        offsetY = savedOffsetY;
        cursorY = savedCursorY;
        cursorX = savedCursorX;
    }

    /**
     * Drops the three image fields and empties every slot of the shared pool; after this the pool
     * holds no images until slots are loaded again.
     */
    public void releaseImages() {
        handImage  = null;
        npcImage  = null;
        cartImage = null;
        for (int i = 0; i < GraphicsUtil.images.length; i++) {
            if (GraphicsUtil.images[i] != null) {
                GraphicsUtil.images[i] = null;
            }
        }
    }

    /**
     * Builds 19 prototype items, one per type id 0..18, matching the 19 entries of itemIcons, with
     * names from row 0 of StoryDialogue.itemNames. initList prepares the shared inventory list.
     */
    private void loadItems() {
        GraphicsUtil.initList();
        // Type ids index both items and itemIcons, so this count must match itemIcons.length.
        int count = 19;
        items = new Item[count];
        for (int i = 0; i < count; i++) {
            items[i] = new Item();
            items[i].typeId = i;
            items[i].name   = StoryDialogue.itemNames[0][i];
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  INVENTORY MANAGEMENT
    // ═════════════════════════════════════════════════════════════════════════

    /** Pick up an item and add it to the inventory. */
    private void addItem(int typeIndex, int count) {
        // Copies the prototype so each inventory entry has its own count and selected flag, then
        // updateItemScroll jumps the bar so the new entry shows in the last visible slot.
        Item entry = new Item();
        entry.copyFrom(items[typeIndex]);
        entry.count = count;
        GraphicsUtil.list.addElement(entry);
        updateItemScroll();

        // Show pickup message for normal items
        if (typeIndex != 3 && typeIndex != 8 && typeIndex != 16) {
            if (typeIndex != 13 && typeIndex != 9) {
                showMessage("获得" + items[typeIndex].name);
            }
        }

        // Holding items 4, 5, 6 and 7 merges them into item 12
        int cardCount = 0;
        for (int i = 0; i < GraphicsUtil.list.size(); i++) {
            Item it = (Item) GraphicsUtil.list.elementAt(i);
            if (it.typeId == 4) cardCount++;
            if (it.typeId == 5) cardCount++;
            if (it.typeId == 6) cardCount++;
            if (it.typeId == 7) cardCount++;
            if (cardCount == 4) {
                removeItemsOfType(4);
                removeItemsOfType(5);
                removeItemsOfType(6);
                removeItemsOfType(7);
                addItem(12, 1);
                scrollX = 0;
            }
        }
    }

    /** Insert combined item replacing two source items. */
    private void insertItem(int typeIndex, int count, int insertIndex) {
        // Used by combineItems. insertIndex is the slot pressed before the ingredients were
        // removed, so it may now exceed the list size: with three items, removing two leaves one,
        // and slot 2 becomes index 1, which appends at the end.
        Item entry = new Item();
        entry.copyFrom(items[typeIndex]);
        entry.count = count;
        // insertElementAt accepts an index up to size, so one step back brings an index of size +
        // 1 into range.
        if (insertIndex > GraphicsUtil.list.size()) insertIndex--;
        GraphicsUtil.list.insertElementAt(entry, insertIndex);
        clearSelection();
    }

    /** Remove one instance from the list. */
    private void removeItem(int index) {
        // Does nothing on an empty list; index must name an existing element. Removing the last
        // element also clears the selection ids.
        if (GraphicsUtil.list.size() > 0) {
            Item it = (Item) GraphicsUtil.list.elementAt(index);
            it.count--;
            GraphicsUtil.list.removeElementAt(index);
            if (index == GraphicsUtil.list.size()) {
                index = 0;
                clearSelection();
            }
        }
    }

    /** Remove all items of a given type from the list. */
    private void removeItemsOfType(int typeIndex) {
        // Scans the inventory and removes each entry whose typeId matches through removeItem.
        for (int i = 0; i < GraphicsUtil.list.size(); i++) {
            Item it = (Item) GraphicsUtil.list.elementAt(i);
            if (it.typeId == typeIndex) removeItem(i);
        }
    }

    /**
     * Resets only the ids; the entries' own selected flags are left as they are.
     */
    private void clearSelection() {
        selectedItem = -1;
        hoveredItem  = -1;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  PARTICLE / SPARKLE EFFECT
    // ═════════════════════════════════════════════════════════════════════════

    private void updateSparkles() {
        // Advances each particle's frame 0 to 1 to 2. The step after 2 resets it to 0 and moves
        // the particle to a new random spot, so each spot shows three frames.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][2] < 2) {
                particles[i][2]++;
            } else {
                particles[i][2] = 0;
                particles[i][0] = GraphicsUtil.randomInt(35);
                particles[i][1] = GraphicsUtil.randomInt(35);
            }
        }
    }

    /**
     * Advances animFrame 0..5 on every call, which happens once per selected entry per paint. Only
     * the pass whose i equals animFrame draws: i 0..2 use the upper row and i 3..5 the lower row,
     * each shifted right by 3 pixels per index.
     */
    private final void drawSparkles(Graphics g, int x, int y) {
        if (animFrame < 5) {
            animFrame++;
        } else {
            animFrame = 0;
        }
        // With spriteW and spriteH both 0, a sparkle for i = 0 lands at x + 4 + px and y + 2 + py:
        // 20 + 3 - 15 - 4 horizontally and 4 + 2 - 4 vertically.
        int ox = x + 20, oy = y + 4;
        int spriteW = 0, spriteH = 0;
        for (int i = 0; i < 6; i++) {
            if (i <= 2) {
                if (i == animFrame) {
                    for (int j = 0; j < particles.length; j++) {
                        // The source x of frame * 5 picks the particle's 5x5 cell out of image
                        // slot 29.
                        GraphicsUtil.drawImageRegion(g, 29, 0 + particles[j][2] * 5, 0, 5, 5, 0,
                            ox + 3 + i * (spriteW + 3) + (spriteW - 30 >> 1) + particles[j][0] - 4,
                            oy + 2 + spriteH + particles[j][1] - 4, 0);
                    }
                }
            } else {
                // The lower row uses oy + 4 instead of oy + 2, so frames 3..5 sit 2 pixels lower
                // than frames 0..2.
                if (i == animFrame) {
                    for (int j = 0; j < particles.length; j++) {
                        GraphicsUtil.drawImageRegion(g, 29, 0 + particles[j][2] * 5, 0, 5, 5, 0,
                            ox + 3 + (i - 3) * (spriteW + 3) + (spriteW - 30 >> 1) + particles[j][0] - 4,
                            oy + 2 * (2 + spriteH) + particles[j][1] - 4, 0);
                    }
                }
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  RENDER
    // ═════════════════════════════════════════════════════════════════════════

    /** Draw the full game screen. */
    public void paint(Graphics g) {
        // Black background
        g.setColor(0, 0, 0);
        // Layers are painted back to front: fill, backdrop, scene, NPC overlays, NPC sprites, item
        // bar, hand, banner and dialogue box, so the dialogue covers everything else.
        g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);

        // Scene background image
        GraphicsUtil.drawImage(g, 1, 0 + mapX, 0 + mapY, null);
        // Backdrop and scene share mapX/mapY, so they scroll together.
        GraphicsUtil.drawImage(g, 0, 0 + mapX, 0 + mapY, null);
        drawNpcOverlays(g, mapX, mapY);
        drawAnimatedSprites(g, mapX, mapY);

        // Item-bar strip + items
        drawItemBar(g, panelOffset - 1);

        // Cursor hand
        if (!cursorMode) {
            // In map mode the hand sits at the scene offset plus the map origin; in cursor mode it
            // sits at one of the fixed cursorOffsets positions on the bar.
            g.drawImage(handImage, mapX + offsetX, mapY + offsetY, 0);
        } else {
            g.drawImage(handImage, mapOriginX + cursorOffsets[selected][0],
                        mapOriginY + cursorOffsets[selected][1], 0);
        }

        // Message banner
        if (messageShowing) {
            drawMessage(g, 0, messageY);
        }

        // Dialog box
        if (state == dialogState) {
            // Passes origin 0,0; drawText places the box from the screen size itself.
            drawText(g, 0, 0);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  NPC / CART RENDER
    // ═════════════════════════════════════════════════════════════════════════

    private void updateNpcImages() {
        // Called after every scene change. It drops both images, then loads only what the new
        // scene needs.
        npcImage  = null;
        cartImage = null;

        // Cart in chapter 12
        if (owner.chapterNumber == 12 && cartImage == null) {
            cartImage = GraphicsUtil.loadImage("drawimage/chegulu");
        }

        // NPC in chapter 10
        if (owner.chapterNumber == 10) {
            if (npcImage == null) {
                npcImage = GraphicsUtil.loadImage("drawimage/ren");
            }
            // In scene 10, progress 12 means the dialogue ended after item 12 was used.
            // Re-entering the scene moves it to 13, so the next tap on that hotspot shows text 9
            // and then hands over item 11.
            if (stageTable[6][5] == 12) {
                stageTable[6][5] = 13;
            }
            // The first visit starts the scene-10 dialogue at once; later visits leave npcStage
            // alone unless bubble taps have raised it to 3.
            if (npcStage == -1) {
                npcStage = 0;
                startDialog(6);
            }
            // Reaching 4 here is what makes drawNpcOverlays show the NPC image and lets case 1 of
            // the scene-10 dialogue move on to case 2.
            if (npcStage == 3) {
                npcStage = 4;
            }
        }
    }

    /**
     * In scene 10 it draws the talk bubble (slot 22) moved down by pulseStep pixels, plus the NPC
     * image once npcStage is 4 or more; both of those are set in updateNpcImages on entering scene
     * 10.
     */
    public void drawNpcOverlays(Graphics g, int x, int y) {
        // Talk bubble pulse
        if (owner.chapterNumber == 10) {
            // Bubble drawn near scene point 189,82, inside the 184,76,28,36 area that handleTap
            // checks.
            GraphicsUtil.drawImage(g, 22, 189 + x, 82 + y + pulseStep, null);
            if (npcStage >= 4) {
                g.drawImage(npcImage, 110 + x, 23 + y, 0);
            }
        }

        // Cart
        if (owner.chapterNumber == 12 && cartOwned) {
            // Cuts two pieces from the cart image, 45x49 at source 0,0 and 33x37 at source 45,12,
            // and places them at two spots in the scene.
            g.drawRegion(cartImage, 0,  0, 45, 49, 0, 72  + x, 218 + y, 0);
            g.drawRegion(cartImage, 45, 12, 33, 37, 0, 199 + x, 192 + y, 0);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  ITEM BAR RENDER
    // ═════════════════════════════════════════════════════════════════════════

    public void drawItemBar(Graphics g, int yOffset) {
        // Dark strip
        g.setColor(0, 0, 0);
        // The 47-pixel black strip plus the 2-pixel white line make 49 pixels, the same height
        // panelOffset moves through.
        g.fillRect(0, 0 + yOffset, owner.screenWidth, 47);
        g.setColor(255, 255, 255);
        g.fillRect(0, 47 + yOffset, owner.screenWidth, 2);

        // Scroll arrows
        GraphicsUtil.drawImage(g, 2, mapOriginX - 22 - 10, 7 + yOffset, null);
        // The right arrow is drawn at mapOriginX + 3 * 55 - 5 + 10 = mapOriginX + 170, the same x
        // that handleItemPress tests.
        GraphicsUtil.drawImageRegion(g, 2, 0, 0, 22, 34, 2,
            mapOriginX + visibleSlots * itemSpacing - 5 + 10, 7 + yOffset, 0);

        // Clip to item row
        g.setClip(mapOriginX, mapOriginY + yOffset, visibleSlots * itemSpacing, 100);

        // Each icon sits at its index times itemSpacing minus scrollX, and the clip hides the
        // rest. With 5 items, scrollX is (5 - 3) * 55 = 110, so item 2 is drawn in the first slot
        // and items 0 and 1 fall off the left.
        if (GraphicsUtil.list.size() > 0) {
            for (int i = 0; i < GraphicsUtil.list.size(); i++) {
                Item entry = (Item) GraphicsUtil.list.elementAt(i);
                GraphicsUtil.drawImage(g, itemIcons[entry.typeId],
                    mapOriginX + (slotSize - 40) / 2 + i * itemSpacing - scrollX,
                    mapOriginY + (slotSize - 40) / 2 + yOffset, null);

                // Selected entries get sparkles; in cursor mode their name is also shown centred
                // just below the bar.
                if (entry.selected) {
                    drawSparkles(g,
                        mapOriginX + i * itemSpacing - scrollX,
                        mapOriginY + yOffset);
                    if (cursorMode) {
                        drawLabel(g, entry.name,
                            (owner.screenWidth - owner.font.stringWidth(entry.name)) / 2,
                            mapOriginY + 49 + yOffset);
                    }
                }
            }
        }

        // Restores the full-screen clip so the hand, banner and dialogue drawn afterwards are not
        // cut to the item row.
        g.setClip(0, 0, owner.screenWidth, owner.screenHeight);
    }

    /**
     * Fills a black box exactly as wide as the text and one font height tall, then draws the white
     * text over it from the same top-left point.
     */
    public void drawLabel(Graphics g, String text, int x, int y) {
        int textW = owner.font.stringWidth(text);
        g.setColor(0, 0, 0);
        g.fillRect(x, y, textW, owner.font.getHeight());
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, 0);
    }

    /**
     * Thin wrapper that draws a pool slot at a screen point.
     */
    public void drawSprite(Graphics g, int imgIndex, int x, int y) {
        GraphicsUtil.drawImage(g, imgIndex, x, y, null);
    }

    /**
     * For NPCs of the current scene with actionType 0: state 0 draws the idle image; state 1 draws
     * the slot in column 9, counting up one per paint from 56 to 62 and then setting state 2;
     * state 2 draws nothing.
     */
    public void drawAnimatedSprites(Graphics g, int x, int y) {
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i][0] == owner.chapterNumber) {
                if (npcs[i][2] == 0) {
                    if (npcs[i][3] == 0) {
                        GraphicsUtil.drawImage(g, npcs[i][1],
                            npcs[i][4] + x, npcs[i][5] + y, null);
                    }
                    if (npcs[i][3] == 1) {
                        // The frame advances inside paint, so the animation speed follows the
                        // paint rate.
                        if (npcs[i][9] != 62) {
                            npcs[i][9]++;
                        } else {
                            npcs[i][3] = 2;
                        }
                        // Centres a 184x172 frame on the NPC's box. For the first row (60,264,
                        // 32x15) this gives x 60 + (32 - 184) / 2 = -16 and y 264 + (15 - 172) / 2
                        // = 186 in scene coordinates.
                        drawSprite(g, npcs[i][9],
                            npcs[i][4] + (npcs[i][6] - 184) / 2 + x,
                            npcs[i][5] + (npcs[i][7] - 172) / 2 + y);
                    }
                }
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  ITEM COMBO
    // ═════════════════════════════════════════════════════════════════════════

    /** Try to combine two ingredients if a matching combo entry exists. */
    public void combineItems(int ingredientA, int ingredientB, int slotIndex) {
        // Matches the pair in either order and inserts the product at the pressed slot. For
        // example, dropping type 2 on 15 removes both and inserts 18, and dropping 17 on 18 then
        // gives 14. The two rows hold different pairs, so at most one row matches.
        for (int i = 0; i < combos.length; i++) {
            boolean match =
                (combos[i][0] == ingredientA && combos[i][1] == ingredientB)
             || (combos[i][0] == ingredientB && combos[i][1] == ingredientA);
            if (!match) continue;

            // removeMode 0 removes every entry of both ingredient types.
            if (combos[i][3] == 0) {
                removeItemsOfType(combos[i][0]);
                removeItemsOfType(combos[i][1]);
            }
            // removeMode 1 removes only the type in extraRemoveType and keeps the ingredients.
            if (combos[i][3] == 1) {
                removeItemsOfType(combos[i][4]);
            }
            insertItem(combos[i][2], 1, slotIndex);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  PRESS / TAP HANDLING
    // ═════════════════════════════════════════════════════════════════════════

    /** Called when user presses on the item bar. */
    public void handleItemPress(int x, int y) {
        // Scroll arrows
        if (GraphicsUtil.list.size() > visibleSlots) {
            // The arrows respond only when there are more items than visible slots and no step is
            // under way. Their 22x47 hit boxes sit at y 7, where the bar appears once it is fully
            // shown.
            if (scrollProgress == 0 && owner.containsPoint(x, y,
                    mapOriginX - 22 - 10, 7, 22, 47)) {
                scrollLeft     = true;
                scrollProgress = 0;
            }
            if (scrollProgress == 0 && owner.containsPoint(x, y,
                    mapOriginX + visibleSlots * itemSpacing - 5 + 10, 7, 22, 47)) {
                scrollRight    = true;
                scrollProgress = 0;
            }
        }

        // Presses outside the 165x50 item row end here, after the arrow checks.
        if (!owner.containsPoint(x, y, mapOriginX, mapOriginY,
                visibleSlots * itemSpacing, slotSize)) {
            return;
        }

        for (int i = 0; i < GraphicsUtil.list.size(); i++) {
            Item entry = (Item) GraphicsUtil.list.elementAt(i);

            // Drop selected item onto occupied slot → combine
            if (selectedItem != -1) {
                // With an item already selected, pressing any slot makes that slot's type the drop
                // target and tries a combination at that slot's index.
                if (owner.containsPoint(x, y,
                        mapOriginX + i * itemSpacing - scrollX,
                        mapOriginY, 50, 50)) {
                    hoveredItem = entry.typeId;
                    combineItems(selectedItem, hoveredItem, i);
                }
            }

            // Toggle select
            if (owner.containsPoint(x, y,
                    mapOriginX + i * itemSpacing - scrollX,
                    mapOriginY, 50, 50)) {
                // Pressing an unselected slot selects it, and every other slot is deselected, so
                // at most one entry stays selected. Slots are 50 wide at 55 spacing and never
                // overlap.
                if (!entry.selected) {
                    messageLines = null;
                    entry.selected = true;
                    selectedItem   = entry.typeId;
                    hoveredItem    = -1;
                }
            } else {
                entry.selected = false;
            }
        }
    }

    /** Called when user presses on the main game area. */
    public void handleTap(int x, int y) {
        // Works in scene coordinates. Item triggers and exits return as soon as they act, so one
        // tap never both uses an item and leaves the scene. Taps are ignored while a scene change
        // is queued.
        if (exiting) return;

        // NPC talk bubble
        if (owner.chapterNumber == 10
                && owner.containsPoint(x, y, 184, 76, 28, 36)
                && !pulsing) {
            // Only a tap on a resting bubble counts; npcStage stops at 3 here, and the step to 4
            // happens on re-entering scene 10.
            pulsing = true;
            if (npcStage < 3) npcStage++;
        }

        // ── Story hotspots ────────────────────────────────────────────────────
        for (int i = 0; i < stageTable.length; i++) {
            // Every story hotspot under the tap in the current scene starts its dialogue; if two
            // overlapped, the later row would win activeStage.
            if (stageTable[i][0] != owner.chapterNumber) continue;
            if (owner.containsPoint(x, y,
                    stageTable[i][1], stageTable[i][2],
                    stageTable[i][3], stageTable[i][4])) {
                startDialog(i);
            }
        }

        // ── NPC give items ────────────────────────────────────────────────────
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i][0] != owner.chapterNumber) continue;
            // Only idle NPCs hand over an item. State 1 starts the give animation and keeps the
            // same NPC from giving again.
            if (npcs[i][2] != 0 || npcs[i][3] != 0) continue;
            if (owner.containsPoint(x, y, npcs[i][4], npcs[i][5], npcs[i][6], npcs[i][7])) {
                addItem(npcs[i][8], 1);
                npcs[i][3] = 1;
            }
        }

        // ── Item use triggers ─────────────────────────────────────────────────
        for (int i = 0; i < triggers.length; i++) {
            // The selected type must equal the trigger's required type; with nothing selected, -1
            // matches no row.
            if (triggers[i][0] != owner.chapterNumber || triggers[i][1] != selectedItem) continue;
            if (!owner.containsPoint(x, y, triggers[i][2], triggers[i][3], triggers[i][4], triggers[i][5])) continue;

            // Type-0 triggers: give the resulting item
            if (triggers[i][7] == 0) {
                // Prerequisite checks for each item
                if (triggers[i][1] == 0  && stageTable[0][5] != 9) return;
                // Each required item works only at one progress value of its stage row. For
                // example, item 14 in scene 6 needs stageTable[1][5] == 2, reached once the first
                // two texts are done. Otherwise the tap ends here and exits are not checked.
                if (triggers[i][1] == 14 && stageTable[1][5] != 2) return;
                if (triggers[i][1] == 3  && stageTable[2][5] != 2) return;
                if (triggers[i][1] == 8  && stageTable[3][5] != 7) return;
                if (triggers[i][1] == 16 && stageTable[4][5] != 1) return;
                if (triggers[i][1] == 1  && stageTable[5][5] != 6) return;

                // keepItem 0 consumes the used item; every row in the table has 0.
                if (triggers[i][8] == 0) removeItemsOfType(triggers[i][1]);
                addItem(triggers[i][6], 1);

                // Auto-advance story stage for specific pickups
                if (stageTable[0][5] == 9 && triggers[i][6] == 1)  { stageTable[0][5]++; startDialog(0); }
                // Giving a result also bumps the matching stage and restarts its dialogue. For row
                // 1: progress 2 plus item 14 gives item 3 and progress 3; case 3 shows text 2,
                // then updateText shows the banner for item 3 and moves to 4, where the dialogue
                // ends.
                if (stageTable[1][5] == 2 && triggers[i][6] == 3)  { stageTable[1][5]++; startDialog(1); }
                if (stageTable[2][5] == 2 && triggers[i][6] == 8)  { stageTable[2][5]++; startDialog(2); }
                if (stageTable[3][5] == 7 && triggers[i][6] == 16) { stageTable[3][5]++; startDialog(3); }
                if (stageTable[4][5] == 1 && triggers[i][6] == 13) { stageTable[4][5]++; startDialog(4); }
                if (stageTable[5][5] == 6 && triggers[i][6] == 9)  { stageTable[5][5]++; startDialog(5); }
            }

            // Type-1 triggers: consume quest item
            if (triggers[i][7] == 1 && triggers[i][8] == 0) {
                // Additional prerequisite checks
                if (triggers[i][1] == 13 && stageTable[5][5] != 1)  return;
                // Type-1 triggers give nothing. Their resultItemType only steers the progress
                // checks below; for example, item 13 in scene 11 needs stageTable[5][5] == 1.
                if (triggers[i][1] == 10 && stageTable[6][5] != 3)  return;
                if (triggers[i][1] == 12 && stageTable[6][5] != 10) return;
                // Item 9 works only after the cart is owned; using it then sets eventTriggered,
                // which switches the canvas scene in update.
                if (triggers[i][1] == 9  && !cartOwned)               return;

                removeItemsOfType(triggers[i][1]);

                // Using item 11 in scene 12 sets cartOwned, which drawNpcOverlays shows and item 9
                // requires.
                if (triggers[i][1] == 11 && !cartOwned) cartOwned = true;
                if (triggers[i][1] == 9) eventTriggered = true;

                // Auto-advance
                if (stageTable[5][5] == 1 && triggers[i][6] == 13) { stageTable[5][5]++; startDialog(5); }
                // For the scene-10 row, item 10 moves progress 3 to 4 and item 12 moves 10 to 11,
                // each restarting the dialogue at its next text.
                if (stageTable[6][5] == 3 && triggers[i][6] == 10) { stageTable[6][5]++; startDialog(6); }
                if (stageTable[6][5] == 10 && triggers[i][6] == 12) { stageTable[6][5]++; startDialog(6); }

                clearSelection();
                // Ends the tap so exits under the same point are not taken.
                return;
            }
        }

        // ── Map exits ────────────────────────────────────────────────────────
        for (int i = 0; i < exits.length; i++) {
            // The first exit of the current scene under the tap is taken; every branch below
            // returns.
            if (exits[i][0] != owner.chapterNumber) continue;
            if (!owner.containsPoint(x, y, exits[i][1], exits[i][2], exits[i][3], exits[i][4])) continue;

            if (exits[i][6] != 0) {
                showMessage(StoryDialogue.thoughtLines[0]);
                return;
            }

            // Finish running NPC animations on scene transition
            for (int j = 0; j < npcs.length; j++) {
                // Any NPC still in its give animation jumps straight to state 2, so it is gone
                // when the player returns.
                if (npcs[j][3] == 1) npcs[j][3] = 2;
            }

            // A nonzero destScene switches right away: new scene id, camera reset, background slot
            // reloaded and NPC images updated.
            if (exits[i][5] != 0) {
                // New scene
                owner.chapterNumber = exits[i][5];
                restoreMapPosition();
                GraphicsUtil.loadImageSlot(0, "drawimage/m" + owner.chapterNumber);
                updateNpcImages();

                // A one-time thought line: exits[0] (scene 1 to 12) shows thoughtLines[1] on its
                // first use and then clears its flag.
                if (exits[i][7] == 1) {
                    showMessage(StoryDialogue.thoughtLines[exits[i][8]]);
                    exits[i][7] = 0;
                }
            } else {
                // Queue a move to scene 17, applied in update()
                exiting    = true;
                // A destScene of 0 is not used directly; update moves to pendingMap on the next
                // frame.
                exitCode = 3;
                pendingMap  = 17;
            }
            // Only one exit is handled per tap.
            return;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  UPDATE
    // ═════════════════════════════════════════════════════════════════════════

    /** Records the direction of a finished scroll step. */
    public void updateScrollDirection() {
        // Called when a full itemSpacing step has finished; it clears the active flag and records
        // the direction.
        if (scrollRight) { scrollRight = false; pendingScroll = 1; }
        if (scrollLeft)  { scrollLeft  = false; pendingScroll = 2; }
    }

    /**
     * Jumps scrollX so the last entry sits in the last visible slot; with three or fewer entries
     * scrollX is left as is.
     */
    public void updateItemScroll() {
        if (GraphicsUtil.list.size() > visibleSlots) {
            scrollX = (GraphicsUtil.list.size() - visibleSlots) * itemSpacing;
        }
    }

    /**
     * Per-frame step: animations and slides first, then dialogue, then keys, then any queued scene
     * change, selection check and bar scrolling.
     */
    public void update() {
        updateSparkles();

        // Slide panel in/out
        if (panelShown) {
            // Both directions move 10 per frame; see panelOffset for the stopping values.
            if (panelOffset < 0) panelOffset += 10;
        } else {
            if (panelOffset > -49) panelOffset -= 10;
        }

        // Slide message banner in/out
        if (messageShowing) {
            // With a 16-pixel font the banner goes -16, -8, 0 in two frames, then stays
            // messageDuration (30) frames before sliding back.
            if (messageY < 0) {
                messageY += owner.font.getHeight() / 2;
            } else if (messageTimer < messageDuration) {
                messageTimer++;
            } else {
                messageTimer   = 0;
                messageShowing = false;
            }
        } else {
            // Slides back up by the same half-height step until it is fully hidden again.
            if (messageY > -owner.font.getHeight()) {
                messageY -= owner.font.getHeight() / 2;
            }
        }

        // NPC bubble pulse
        if (pulsing) {
            // Rises to 5 and then turns around; the fall back to 0 happens one pixel per frame in
            // the else branch.
            if (pulseStep < 5) pulseStep++;
            else pulsing = false;
        } else {
            if (pulseStep > 0) pulseStep--;
        }

        // Event triggered: switch the canvas scene
        if (eventTriggered) {
            // Calls changeScene(SCENE_ENDING) on every update while the flag stays set.
            owner.changeScene(GameCanvas.SCENE_ENDING);
        }

        // Dialog logic
        if (dialogActive) updateDialog();

        // While a page shows, only updateText reads keys. Between pages of an active dialogue,
        // keys are ignored. Otherwise handleKeys runs.
        if (state == dialogState) {
            updateText();
        } else if (!dialogActive) {
            handleKeys();
        }

        // Pending map exit
        if (exiting) {
            // Applies a scene change queued by handleTap one frame after the tap.
            exitCode = 0;
            exiting = false;
            owner.chapterNumber = pendingMap;
            restoreMapPosition();
            GraphicsUtil.loadImageSlot(0, "drawimage/m" + owner.chapterNumber);
            updateNpcImages();
        }

        // Deselect if item removed
        int selectedCount = 0;
        // Clears selectedItem once no entry of that type remains, for example after a trigger
        // consumed it, so later taps match no trigger with a stale id.
        for (int i = 0; i < GraphicsUtil.list.size(); i++) {
            Item it = (Item) GraphicsUtil.list.elementAt(i);
            if (it.typeId == selectedItem) selectedCount++;
        }
        if (selectedCount == 0) selectedItem = -1;

        // Auto-scroll to end
        if (GraphicsUtil.list.size() >= visibleSlots
                && scrollX > (GraphicsUtil.list.size() - visibleSlots) * itemSpacing) {
            // When entries are removed, the bar eases back 11 pixels per frame. With 5 entries at
            // scrollX 110, losing one sets the target to 55, reached in 5 frames.
            scrollX       -= itemSpacing / 5;
            pendingScroll = 2;
        }

        // Scroll right animation
        if (scrollRight) {
            // A right step moves 11 pixels per frame; after 5 frames scrollProgress reaches 55 and
            // the step ends. Reaching the last slot first stops it early.
            if (scrollX < (GraphicsUtil.list.size() - visibleSlots) * itemSpacing) {
                scrollX       += itemSpacing / 5;
                scrollProgress += itemSpacing / 5;
            } else {
                scrollRight = false;
            }
            if (scrollProgress >= itemSpacing) {
                scrollProgress = 0;
                updateScrollDirection();
            }
        }

        // Scroll left animation
        if (scrollLeft) {
            // A left step works the same way and stops early at scrollX 0.
            if (scrollX > 0) {
                scrollX       -= itemSpacing / 5;
                scrollProgress += itemSpacing / 5;
            } else {
                scrollLeft = false;
            }
            if (scrollProgress >= itemSpacing) {
                scrollProgress = 0;
                updateScrollDirection();
            }
        }
    }

    public void updateText() {
        if (textIndex + 1 >= pageLines.length - 1) {
            if (owner.keySelect) {
                owner.clearKeys();
                owner.frameCounter = 0;
                // textIndex resets for the next page. The banners below announce items whose
                // pickup added no banner in addItem, each tied to the progress value its trigger
                // produced.
                textIndex = 0;

                // Post-dialog message based on story stage
                if (activeStage == 1 && stageTable[activeStage][5] == 3) {
                    showMessage("获得" + StoryDialogue.itemNames[0][3]);
                }
                if (activeStage == 2 && stageTable[activeStage][5] == 6) {
                    showMessage("获得" + StoryDialogue.itemNames[0][8]);
                }
                if (activeStage == 3 && stageTable[activeStage][5] == 10 && stageTable[activeStage][6] == 3) {
                    showMessage("获得" + StoryDialogue.itemNames[0][16]);
                }
                if (activeStage == 4 && stageTable[activeStage][5] == 4 && stageTable[activeStage][6] == 4) {
                    showMessage("获得" + StoryDialogue.itemNames[0][13]);
                }
                if (activeStage == 5 && stageTable[activeStage][5] == 7) {
                    showMessage("获得" + StoryDialogue.itemNames[0][9]);
                }
                // Advancing progress while dialogActive stays true lets the next updateDialog call
                // pick the following case, so texts run one after another until a case clears
                // dialogActive.
                stageTable[activeStage][5]++;
                // Sets state directly rather than through setState, because setState clears
                // messageLines and would erase the pickup banner that showMessage just built above.
                state = idleState;
            }
        } else {
            if (owner.keySelect) {
                owner.clearKeys();
                owner.frameCounter = 0;
                // Moves to the next two-line page.
                textIndex += 2;
            }
        }
    }

    public void updateDialog() {
        // Picks a case from the active row's scene and progress. showText does nothing while a
        // page already shows, so calling this every frame is harmless. Ending cases clear
        // dialogActive without advancing, so a later tap on the same hotspot ends again at once
        // until a trigger moves the progress.
        if (!dialogActive) return;

        // ── Scene 2 stages ────────────────────────────────────────────────────
        if (stageTable[activeStage][0] == 2) {
            // Scene 2: texts 0..8 alternate between box positions, then progress 9 waits for item
            // 0. That gives item 1 and progress 10, followed by texts 9..12 and case 14.
            switch (stageTable[activeStage][5]) {
                // showText takes a line index into the row's dialogue set (column 6) and an
                // alignment code.
                case 0:  showText(0, 0); break;
                case 1:  showText(1, 1); break;
                case 2:  showText(2, 2); break;
                case 3:  showText(3, 1); break;
                case 4:  showText(4, 2); break;
                case 5:  showText(5, 1); break;
                case 6:  showText(6, 2); break;
                case 7:  showText(7, 1); break;
                case 8:  showText(8, 2); break;
                case 9:  dialogActive = false; break;
                case 10: showText(9,  1); break;
                case 11: showText(10, 2); break;
                case 12: showText(11, 1); break;
                case 13: showText(12, 2); break;
                case 14:
                    // Unlocks the exit from scene 1 to scene 3.
                    if (exits[2][6] == 1) exits[2][6] = 0;
                    dialogActive = false;
                    break;
            }
        }

        // ── Scene 6 stages ────────────────────────────────────────────────────
        if (stageTable[activeStage][0] == 6) {
            // Scene 6: two texts, then a wait at 2 for item 14, then one more text.
            switch (stageTable[activeStage][5]) {
                case 0: showText(0, 0); break;
                case 1: showText(1, 1); break;
                case 2: dialogActive = false; break;
                case 3: showText(2, 1); break;
                case 4: dialogActive = false; break;
            }
        }

        // ── Scene 7 stages ────────────────────────────────────────────────────
        if (stageTable[activeStage][0] == 7) {
            // Scene 7: waits at 2 for item 3, then shows four more texts; updateText announces
            // item 8 at progress 6.
            switch (stageTable[activeStage][5]) {
                case 0: showText(0, 0); break;
                case 1: showText(1, 1); break;
                case 2: dialogActive = false; break;
                case 3: showText(2, 1); break;
                case 4: showText(3, 2); break;
                case 5: showText(4, 1); break;
                case 6: showText(5, 2); break;
                case 7: dialogActive = false; break;
            }
        }

        // ── Scene 9 stages (dialogue sets 3 and 4) ────────────────────────────
        if (stageTable[activeStage][0] == 9) {
            // Rows 3 and 4 both belong to scene 9, so the dialogue set in column 6 tells them
            // apart.
            if (stageTable[activeStage][6] == 3) {
                switch (stageTable[activeStage][5]) {
                    case 0:  showText(0, 0); break;
                    case 1:  showText(1, 1); break;
                    case 2:  showText(2, 2); break;
                    case 3:  showText(3, 1); break;
                    case 4:  showText(4, 2); break;
                    case 5:  showText(5, 1); break;
                    case 6:  showText(6, 2); break;
                    case 7:  dialogActive = false; break;
                    case 8:  showText(7, 1); break;
                    case 9:  showText(8, 2); break;
                    case 10: showText(9, 1); break;
                    case 11: dialogActive = false; break;
                }
            }
            // Set 4 starts with a light text and waits at 1 for item 16.
            if (stageTable[activeStage][6] == 4) {
                switch (stageTable[activeStage][5]) {
                    case 0: showText(0, 1); break;
                    case 1: dialogActive = false; break;
                    case 2: showText(1, 1); break;
                    case 3: showText(2, 2); break;
                    case 4: showText(3, 1); break;
                    case 5: dialogActive = false; break;
                }
            }
        }

        // ── Scene 11 stages ───────────────────────────────────────────────────
        if (stageTable[activeStage][0] == 11) {
            // Scene 11: waits at 1 for item 13 and at 6 for item 1, and ends at 8.
            switch (stageTable[activeStage][5]) {
                case 0: showText(0, 0); break;
                case 1: dialogActive = false; break;
                case 2: showText(1, 1); break;
                case 3: showText(2, 2); break;
                case 4: showText(3, 1); break;
                case 5: showText(4, 2); break;
                case 6: dialogActive = false; break;
                case 7: showText(5, 1); break;
                case 8: dialogActive = false; break;
            }
        }

        // ── Scene 10 stages ───────────────────────────────────────────────────
        if (stageTable[activeStage][0] == 10) {
            switch (stageTable[activeStage][5]) {
                case 0: showText(0, 0); break;
                // The NPC dialogue passes this case only after npcStage reaches 4; otherwise it
                // ends here, and each new tap on the hotspot retries.
                case 1: if (npcStage == 4) { stageTable[activeStage][5]++; } else { dialogActive = false; } break;
                case 2: showText(1, 1); break;
                case 3: dialogActive = false; break;
                case 4: showText(2, 2); break;
                case 5: showText(3, 1); break;
                case 6: showText(4, 2); break;
                case 7: showText(5, 1); break;
                case 8: showText(6, 2); break;
                case 9: showText(7, 1); break;
                case 10: dialogActive = false; break;
                case 11: showText(8, 1); break;
                case 12: dialogActive = false; break;
                case 13: showText(9, 1); break;
                // Hands over item 11 with a banner and advances with no text, so the next frame
                // lands on case 15 and ends.
                case 14: addItem(11, 1); stageTable[activeStage][5]++; break;
                case 15: dialogActive = false; break;
            }
        }
    }

    // ── Text display helpers ──────────────────────────────────────────────────

    private void showText(int lineIndex, int align) {
        // Wraps the chosen line to the screen width minus 62 and switches to dialogState, starting
        // from the first two lines.
        textAlign = align;
        if (state != dialogState) {
            pageLines = null;
            // Column 6 of the active row selects the dialogue set and lineIndex selects the entry
            // in it.
            String raw = StoryDialogue.dialogueScenes[stageTable[activeStage][6]][lineIndex];
            pageLines = GraphicsUtil.wrapText(raw, owner.screenWidth - 62);
            owner.frameCounter = 0;
            textIndex = 0;
            state = dialogState;
        }
    }

    private void drawText(Graphics g, int x, int y) {
        // Does nothing until showText has filled pageLines.
        if (pageLines == null) return;

        int lineX = 14, lineY = 12, lineOffV = 0, lineOffX = 0;

        if (textAlign == 0) {
            // Alignments 0 and 1 centre the box (image slot 30) on screen; 0 uses red text and 1
            // light text.
            int centerX = (owner.screenWidth - GraphicsUtil.images[30].getWidth()) / 2;
            int centerY = (owner.screenHeight - GraphicsUtil.images[30].getHeight()) / 2;
            GraphicsUtil.drawImage(g, 30, centerX, centerY, null);
            lineY = centerY - 15;
            g.setColor(0xFF0000);
        }
        if (textAlign == 1) {
            int centerX = (owner.screenWidth - GraphicsUtil.images[30].getWidth()) / 2;
            int centerY = (owner.screenHeight - GraphicsUtil.images[30].getHeight()) / 2;
            GraphicsUtil.drawImage(g, 30, centerX, centerY, null);
            lineY = centerY - 15;
            g.setColor(0xFFF2C5);
        }
        if (textAlign == 2) {
            int bottomX = (owner.screenWidth - GraphicsUtil.images[30].getWidth()) / 2;
            // Alignment 2 puts the box at the bottom edge. In every case lineY is 15 above the box
            // top, so the first line lands 11 pixels inside the box (26 - 15) and the second 20
            // below it, both at x 12.
            int bottomY = owner.screenHeight - GraphicsUtil.images[30].getHeight();
            GraphicsUtil.drawImage(g, 30, bottomX, bottomY, null);
            lineY = bottomY - 15;
            g.setColor(0xFFF2C5);
        }

        // A page with only one line left shows just that line.
        if (textIndex < pageLines.length - 1) {
            g.drawString(pageLines[textIndex],
                x + lineX - 2, y + 4 + 22 + lineY, 0);
            g.drawString(pageLines[textIndex + 1],
                x + lineX - 2, y + 4 + 22 + 20 + lineY, 0);
        } else {
            g.drawString(pageLines[textIndex],
                x + lineX - 2, y + 4 + 22 + lineY, 0);
        }
    }

    public void startDialog(int stageIndex) {
        dialogActive = true;
        // Only sets flags; the text appears on the next update through updateDialog.
        activeStage    = stageIndex;
    }

    public void showMessage(String text) {
        // Restarts the banner from hidden even if one is already showing, replacing its text.
        messageTimer = 0;
        messageY       = -owner.font.getHeight();
        message        = null;
        messageLines   = null;
        messageShowing = true;
        message        = text;
        if (messageLines == null) {
            messageLines = GraphicsUtil.wrapText(message, owner.screenWidth - 60);
        }
    }

    public void drawMessage(Graphics g, int x, int y) {
        // Skips drawing when there is no wrapped text.
        if (messageLines == null) return;
        g.setColor(0, 0, 0);
        // The black band is one font height per wrapped line; every line is drawn from the x that
        // centres the first line.
        g.fillRect(0, y, owner.screenWidth, owner.font.getHeight() * messageLines.length);
        GraphicsUtil.drawTextList2(g, messageLines,
            x + (owner.screenWidth - owner.font.stringWidth(messageLines[0])) / 2,
            y, 0, 4, owner.font);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  KEY HANDLING
    // ═════════════════════════════════════════════════════════════════════════

    public void handleKeys() {
        // In map mode the arrows move the hand and are not cleared, so held keys repeat every
        // frame. In cursor mode left and right clear the keys and step selected by one. Key 1
        // toggles cursor mode and slides the bar with it.
        if (owner.keyUp && !cursorMode) {
            if (isInsideBounds(DIR_UP))  scrollMap(DIR_UP);
        }
        if (owner.keyLeft) {
            if (!cursorMode) {
                if (isInsideBounds(DIR_LEFT)) scrollMap(DIR_LEFT);
            } else {
                owner.clearKeys();
                selected -= 1;
            }
        }
        if (owner.keyRight) {
            if (!cursorMode) {
                if (isInsideBounds(DIR_RIGHT)) scrollMap(DIR_RIGHT);
            } else {
                owner.clearKeys();
                selected += 1;
            }
        }
        if (owner.keyDown && !cursorMode) {
            if (isInsideBounds(DIR_DOWN)) scrollMap(DIR_DOWN);
        }
        if (owner.key1) {
            owner.clearKeys();
            cursorMode = !cursorMode;
            panelShown     = cursorMode;
        }
        if (cursorMode) {
            // Wraps the cursor index: 5 becomes 0 and -1 becomes 4.
            selected = selected > 4 ? 0 : selected;
            selected = selected < 0 ? 4 : selected;
        }
        if (owner.keySelect) {
            owner.clearKeys();
            if (!cursorMode) {
                // In map mode select taps at the hand's scene point; in cursor mode it presses the
                // bar point under the hand.
                handleTap(offsetX, offsetY);
            } else {
                handleItemPress(
                    mapOriginX + cursorOffsets[selected][0],
                    mapOriginY + cursorOffsets[selected][1]);
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  MAP SCROLLING
    // ═════════════════════════════════════════════════════════════════════════

    private void centerMap(int targetCol, int targetRow) {
        // With steps of 10, the loops run while col < 112 (12 presses right) and row < 160 (16
        // presses down).
        for (int col = 0; col < targetCol * 16; col += stepX) {
            scrollMap(DIR_RIGHT);
        }
        for (int row = 0; row < targetRow * 16; row += stepY) {
            scrollMap(DIR_DOWN);
        }
    }

    private void scrollMap(int dir) {
        // Until the cursor reaches the middle of the screen, only the cursor and the hand move.
        if (!canScroll(dir)) {
            clampCursor(dir, 0, 0, owner.screenWidth, owner.screenHeight);
            return;
        }
        // When the map scrolls, mapX and offsetX change in opposite directions, so the hand keeps
        // its screen spot while the scene slides beneath it; at the map edge the cursor moves
        // instead.
        if (scrollWithinBounds(dir, stepX, stepY)) {
            shiftView(dir);
        } else {
            clampCursor(dir, 0, 0, owner.screenWidth, owner.screenHeight);
        }
    }

    /**
     * Moves the hand one step in scene coordinates; any other direction value leaves it unchanged.
     */
    public void shiftView(int dir) {
        switch (dir) {
            case DIR_UP:   offsetY -= stepY; break;
            case DIR_DOWN: offsetY += stepY; break;
            case DIR_LEFT:  offsetX -= stepX; break;
            case DIR_RIGHT: offsetX += stepX; break;
        }
    }

    public void clampCursor(int dir, int minX, int minY, int maxX, int maxY) {
        switch (dir) {
            // The cursor moves only while strictly inside the limits, so it can end exactly on a
            // limit, for example going from 230 to 240 with maxX 240.
            case DIR_UP:   if (cursorY > minY) { cursorY -= stepY; shiftView(dir); } break;
            case DIR_DOWN: if (cursorY < maxY) { cursorY += stepY; shiftView(dir); } break;
            case DIR_LEFT: if (cursorX > minX) { cursorX -= stepX; shiftView(dir); } break;
            case DIR_RIGHT:if (cursorX < maxX) { cursorX += stepX; shiftView(dir); } break;
        }
    }

    private boolean canScroll(int dir) {
        // The 30-pixel shift lowers the vertical midpoint: on a 320-pixel-high screen, down
        // scrolls start once cursorY - 30 >= 160, that is cursorY >= 190.
        int relX = cursorX, relY = cursorY - 30;
        int half = owner.screenWidth / 2, halfH = owner.screenHeight / 2;
        if (dir == DIR_RIGHT) return relX >= half;
        if (dir == DIR_LEFT)  return relX <= half;
        if (dir == DIR_DOWN)  return relY >= halfH;
        if (dir == DIR_UP)    return relY <= halfH;
        return true;
    }

    private boolean scrollWithinBounds(int dir, int sx, int sy) {
        switch (dir) {
            case DIR_UP:
                if (mapY < 0) { mapY += sy; if (mapY > 0) mapY = 0; return true; }
                return false;
            case DIR_DOWN:
                // This test reduces to mapY > screenHeight - viewHeight. With a 320-pixel-high
                // screen and viewHeight 320 the limit is 0, so the map never scrolls down and the
                // cursor moves instead.
                if (mapY - sy > owner.screenHeight - viewHeight - sy) {
                    mapY -= sy;
                    if (mapY < owner.screenHeight - viewHeight) mapY = owner.screenHeight - viewHeight;
                    return true;
                }
                return false;
            case DIR_LEFT:
                if (mapX < 0) { mapX += sx; if (mapX > 0) mapX = 0; return true; }
                return false;
            case DIR_RIGHT:
                // Same rule horizontally: the move is clamped so mapX never goes below screenWidth
                // - viewWidth.
                if (mapX - sx > owner.screenWidth - viewWidth - sx) {
                    mapX -= sx;
                    if (mapX < owner.screenWidth - viewWidth) mapX = owner.screenWidth - viewWidth;
                    return true;
                }
                return false;
        }
        return true;
    }

    private boolean isInsideBounds(int dir) {
        // Probes the hand box one step ahead. With a 240x320 world this allows right moves while
        // offsetX < 211, left moves while offsetX >= 1, up moves while offsetY >= 6 and down moves
        // while offsetY < 293.
        int px = offsetX - 21, py = offsetY - 16;
        switch (dir) {
            case DIR_UP:   py -= stepY; break;
            case DIR_DOWN: py += stepY; break;
            case DIR_LEFT: px -= stepX; break;
            case DIR_RIGHT:px += stepX; break;
        }
        // The hand box is 40x33 and may stick out 30 pixels left and 20 pixels up.
        return px >= -30 && py >= -20 && px + 40 < worldWidth && py + 33 < worldHeight;
    }
}
