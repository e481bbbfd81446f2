/*
 * Builds and runs a scrollable settings screen that edits the mod's Config: key bind, player-name
 * detection, self, friend and base colours, an ignore list with its mode and exception rules, and
 * self and friend encryption settings. func_73866_w_ lays every row out top to bottom in
 * content-relative coordinates, using nextClearY and occupyBand to avoid collisions, and stores
 * the results in position fields, contentWidgets and the row item lists. func_73863_a turns those
 * positions into screen coordinates with the current scroll and draws labels, hand-drawn ON/OFF
 * toggles, colour previews and list rows, while func_73864_a hit-tests the same rectangles, so the
 * two must stay in agreement. Handlers change the shared config, pass it to
 * ConfigManager.setConfig, mostly call ChatHistory.requestRefresh, and call func_73866_w_ again
 * when rows or labels change. The scroll offset is stored in config.lastConfigScroll, so reopening
 * the screen restores it.
 */
package io.fenvorix.antiweakchat.screen;

import io.fenvorix.antiweakchat.config.Config;
import io.fenvorix.antiweakchat.config.ConfigManager;
import io.fenvorix.antiweakchat.event.ChatHistory;
import io.fenvorix.antiweakchat.util.KeybindUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * All layout positions are kept relative to the content column and turned into screen positions as
 * x = contentX + relX and y = CONTENT_START_Y + relY - scrollOffset; for example relY 132 with a
 * scroll of 40 lands at 70 + 132 - 40 = 162.
 */
public class ConfigScreen extends GuiScreen {
    
    private static final Logger LOGGER = LogManager.getLogger("antiweakchat");
    
    /**
     * The Config every handler mutates before handing it to ConfigManager.setConfig; the
     * constructor makes sure it is never null, though some list edits fetch
     * ConfigManager.getConfig() afresh instead of using this field.
     */
    private Config config;
    
    /**
     * Every relative X is measured inside this 380-pixel column, and right-aligned widgets sit at
     * CONTENT_WIDTH - PADDING - width, so the 40-wide Add buttons start at 380 - 10 - 40 = 330.
     */
    private static final int CONTENT_WIDTH = 380;
    
    private static final int PADDING = 10;
    private static final int LINE_HEIGHT = 20;
    private static final int LABEL_HEIGHT = 12; // for small labels above sections
    private static final int SECTION_SPACING = 10; // vertical spacing between rows
    private static final int SECTION_GAP = 16; // larger gap between major sections
    private static final int PREVIEW_SIZE = 18; // size of colour preview box

    /**
     * Screen Y of relative 0; the scroll offset is subtracted from it, so scrolling down moves
     * every row up by the same amount.
     */
    private static final int CONTENT_START_Y = 70; // top margin start
    /**
     * The first 30 relative pixels are reserved as a band, so the first section header can start
     * no higher than relative 30, below the title drawn at relative 4.
     */
    private static final int TITLE_BAR_HEIGHT = 30; // Approx height of title space
    
    // Scroll state
    private int scrollOffset = 0; // how many pixels scrolled down
    /**
     * Set at the end of the layout pass from the final cursor plus 20 and read only to derive
     * maxScroll.
     */
    private int contentHeight = 0; // total height of content
    /**
     * Upper bound for scrollOffset; it is zero when all content fits, which leaves the wheel with
     * nothing to move.
     */
    private int maxScroll = 0; // maximum scroll value

    // Content positioning helpers
    private int contentX = 0; // absolute X position of content start
    /**
     * Holds every real GuiButton and GuiTextField with its relative position;
     * updateWidgetPositions moves only these, and nextClearY and resolveLineY treat each entry as
     * a LINE_HEIGHT-tall obstacle. Toggles, previews and list rows are not in it and are placed by
     * hand on every draw and click.
     */
    private final Map<Object, WidgetPos> contentWidgets = new LinkedHashMap<>(); // stores content-relative positions
    // Occupied vertical bands in content space to avoid mid-label overlaps
    private final List<Band> occupiedBands = new ArrayList<>();
    
    // GUI components
    private GuiTextField playerNameDetectionInput;
    private GuiTextField friendNameInput;
    private GuiTextField ignoreNameInput;
    private GuiTextField selfSecretInput;
    private GuiTextField friendDecryptNameInput;
    private GuiTextField friendDecryptSecretInput;
    private GuiButton addFriendButton;
    private GuiButton addIgnoreButton;
    private GuiButton ignoreModeButton;
    private GuiButton addFriendDecryptButton;
    // Friend/ignore lists (content-relative positions)
    private final List<FriendListItem> friendListItems = new ArrayList<>();
    /**
     * Reuses FriendListItem with colour -1; ignore rows are drawn without a preview and only their
     * delete marker reacts to clicks.
     */
    private final List<FriendListItem> ignoreListItems = new ArrayList<>();
    /**
     * One row per friend secret entry, rebuilt from config.friendSecrets on each layout pass.
     */
    private final List<FriendSecretItem> friendDecryptItems = new ArrayList<>();
    
    // Track new friend colour being added
    private int newFriendColour = -1; // default white
    
    // Positions for colour section widgets (content-relative)
    private int selfToggleRelX, selfToggleRelY;
    /**
     * These position pairs are written by the layout pass and read by both the draw and click
     * handlers, which rebuild the same 48 by LINE_HEIGHT toggle and PREVIEW_SIZE preview
     * rectangles from them.
     */
    private int selfPreviewRelX, selfPreviewRelY;
    private int friendToggleRelX, friendToggleRelY;
    /**
     * The preview for the colour of the friend about to be added shares the Add row's Y,
     * friendAddRelY, and sits at relNewFriendPreviewX.
     */
    private int relNewFriendPreviewX, friendAddRelY;
    // Base colour toggle/preview (content-relative)
    private int baseToggleRelX, baseToggleRelY;
    private int basePreviewRelX, basePreviewRelY;
    // Ignore controls
    private int ignoreToggleRelX, ignoreToggleRelY;
    private int ignoreModeRelX, ignoreModeRelY;
    /**
     * Anchors for the white box drawn around the Ignore section; the box is drawn only when the
     * bottom lies below the top.
     */
    private int ignoreSectionTopRel = 0;
    private int ignoreSectionBottomRel = 0;
    private int ignoreListStartRelY = 0;
    // Colour section separator
    private int colourSectionTopRel = 0;
    /**
     * Bottom anchor of the Colour section box, taken after the base colour row so the box wraps
     * the self, friend and base rows together.
     */
    private int colourSectionBottomRel = 0;
    // Exceptions controls
    private int exc1ToggleRelX, exc1ToggleRelY;
    private int exc2ToggleRelX, exc2ToggleRelY;
    private int exc3ToggleRelX, exc3ToggleRelY;
    // Encryption section
    private int encryptionSectionTopRel = 0;
    private int encryptionSectionBottomRel = 0;
    private int encSelfToggleRelX, encSelfToggleRelY;
    private int encSelfDecryptToggleRelX, encSelfDecryptToggleRelY;
    private int encFriendDecryptToggleRelX, encFriendDecryptToggleRelY;
    /**
     * Unlike the other toggles, whose labels are drawn 18 pixels above the toggle, the friend
     * decryption label has its own recorded Y with a band reserved for it.
     */
    private int encFriendDecryptLabelRelY;
    private int friendDecryptAddRelY;
    /**
     * Last detection string the draw loop wrote to config; seeding it in the constructor stops an
     * unchanged input from triggering a save on the first frame.
     */
    private String lastPersistedDetection = null;
    
    /**
     * Every text field built by the layout pass; each one is drawn, gets every click and gets
     * every key other than Escape, and the list is emptied at the start of each pass.
     */
    protected final List<GuiTextField> textFieldList = new ArrayList<>();

    /**
     * Reads the current config, or starts from a fresh Config when ConfigManager returns none, so
     * the handlers never deal with a null config.
     */
    public ConfigScreen() {
        this.config = ConfigManager.getConfig();
        if (this.config == null) {
            this.config = new Config();
        }
        // Matches the text the detection input will be filled with, so the write-back in
        // func_73863_a only fires once the user changes it.
        this.lastPersistedDetection = this.config.playerNameDetectionMethod;
    }
    
    /**
     * Rebuilds the whole layout: it walks a relative Y cursor from top to bottom, asks nextClearY
     * for the first free slot of each row, reserves it with occupyBand and advances the cursor. It
     * runs on opening and again after edits and popup callbacks, recreating every widget each
     * time, so text fields are refilled either from what was typed or from config. It ends by
     * computing the scroll bounds and moving widgets to their scrolled positions.
     */
    @Override
    public void func_73866_w_() {
        // Clear existing components
        this.field_146292_n.clear();
        this.textFieldList.clear();
        this.contentWidgets.clear();
        this.friendListItems.clear();
        this.ignoreListItems.clear();
        this.friendDecryptItems.clear();
        occupiedBands.clear();
        
        // Recover scroll offset
        this.scrollOffset = Math.max(0, this.config.lastConfigScroll);
        
        // Centres the 380-pixel column on field_146294_l; with 854 this gives (854 - 380) / 2 =
        // 237.
        this.contentX = (this.field_146294_l - CONTENT_WIDTH) / 2;
        
        // Content positions start at absolute top margin (relative coordinates start at 0)
        int yRel = 0;
        
        // Close button at top-left (content coords)
        GuiButton closeBtn = new GuiButton(1, this.contentX + PADDING, CONTENT_START_Y + yRel, 80, LINE_HEIGHT, "Close");
        this.field_146292_n.add(closeBtn);
        // Registered at relative 0 so updateWidgetPositions can later move it with the scroll like
        // every other widget.
        this.contentWidgets.put(closeBtn, new WidgetPos(PADDING, yRel));
        // Reserve the close button band and the title band
        occupyBand(0, LINE_HEIGHT);
        occupyBand(0, TITLE_BAR_HEIGHT);

        // Start content below title
        yRel += TITLE_BAR_HEIGHT;
        // Key Bind section (small label + button)
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(yRel, LABEL_HEIGHT);
        // LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT) is just SECTION_GAP, 16: a label at 30 puts
        // the key button at 46, and the draw pass assumes this same step when placing the header
        // text.
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        // Button row
        int keyBtnRelX = PADDING;
        int keyBtnYRel = nextClearY(yRel, LINE_HEIGHT);
        // The label is the current key name; the popup callback calls this method again so the new
        // key is shown.
        GuiButton keyBindBtn = new GuiButton(400, this.contentX + keyBtnRelX, CONTENT_START_Y + keyBtnYRel, 80, LINE_HEIGHT, KeybindUtil.getKeyName(config.openKey));
        this.field_146292_n.add(keyBindBtn);
        this.contentWidgets.put(keyBindBtn, new WidgetPos(keyBtnRelX, keyBtnYRel));
        occupyBand(keyBtnYRel, LINE_HEIGHT);
        // Next section starts 10 below the button: 46 + 20 + 10 = 76 for the detection label.
        yRel = keyBtnYRel + LINE_HEIGHT + SECTION_SPACING;

        // Player Name Detection section (small label + input)
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(yRel, LABEL_HEIGHT);
        // The detection input sits 20 below its label instead of 16; the draw pass advances by the
        // same LINE_HEIGHT, so a label at 76 puts the input at 96.
        yRel += LINE_HEIGHT;
        int inputWidth = 180;
        int inputX = PADDING;
        int detectYRel = nextClearY(yRel, LINE_HEIGHT);
        this.playerNameDetectionInput = new GuiTextField(101, this.field_146289_q,
            this.contentX + inputX, CONTENT_START_Y + detectYRel, inputWidth, LINE_HEIGHT);
        this.playerNameDetectionInput.func_146203_f(Integer.MAX_VALUE);
        // Refilled from config on every pass rather than carried over, which works because the
        // draw loop copies typed text into config.playerNameDetectionMethod each frame.
        this.playerNameDetectionInput.func_146180_a(config.playerNameDetectionMethod != null ? config.playerNameDetectionMethod : "");
        this.textFieldList.add(this.playerNameDetectionInput);
        this.contentWidgets.put(this.playerNameDetectionInput, new WidgetPos(inputX, detectYRel));
        occupyBand(detectYRel, LINE_HEIGHT);
        // The extra 6 pixels set off the Colour box: 96 + 20 + 10 + 6 = 132 for the header.
        yRel = detectYRel + LINE_HEIGHT + SECTION_SPACING + 6;

        // Colour section header (bold label)
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        // The box outline is drawn from 4 pixels above this anchor, so the header text sits just
        // inside its top edge.
        colourSectionTopRel = yRel; // record anchor for separator
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);

        // Self Colour row (label on its own line, controls on next line)
        yRel = nextClearY(yRel, LABEL_HEIGHT); // label
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        int controlsYRel = nextClearY(yRel, LINE_HEIGHT);
        // The Pick button is right-aligned at 380 - 10 - 50 = 320 and ends at 370.
        int pickSelfBtnRelX = CONTENT_WIDTH - PADDING - 50;
        GuiButton pickSelf = new GuiButton(11, this.contentX + pickSelfBtnRelX, CONTENT_START_Y + controlsYRel, 50, LINE_HEIGHT, "Pick");
        this.field_146292_n.add(pickSelf);
        this.contentWidgets.put(pickSelf, new WidgetPos(pickSelfBtnRelX, controlsYRel));
        // Controls left side
        selfToggleRelX = PADDING;
        selfToggleRelY = controlsYRel;
        selfPreviewRelX = selfToggleRelX + 60;
        selfPreviewRelY = controlsYRel;
        occupyBand(controlsYRel, LINE_HEIGHT);
        yRel = controlsYRel + LINE_HEIGHT + SECTION_SPACING;

        // Friends section: header then options on separate lines
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        // Toggle button on its own line
        friendToggleRelX = PADDING;
        // The Friends header is drawn 16 above this Y, so if nextClearY moves the toggle down the
        // header moves with it.
        friendToggleRelY = nextClearY(yRel, LINE_HEIGHT);
        occupyBand(friendToggleRelY, LINE_HEIGHT);
        // Add Friend row on next line
        yRel = friendToggleRelY + LINE_HEIGHT + 6;
        friendAddRelY = nextClearY(yRel, LINE_HEIGHT);
        // Input + Add button, ensuring no overlap with preview box and button
        int friendInputWidth = CONTENT_WIDTH - 2 * PADDING - PREVIEW_SIZE - 50;
        friendInputWidth = Math.max(friendInputWidth, 80);
        // The add rows keep what was typed when this runs again after an edit, a popup or a resize.
        String typedFriendName = this.friendNameInput != null ? this.friendNameInput.func_146179_b() : "";
        this.friendNameInput = new GuiTextField(102, this.field_146289_q,
            this.contentX + PADDING, CONTENT_START_Y + friendAddRelY, friendInputWidth, LINE_HEIGHT);
        this.friendNameInput.func_146180_a(typedFriendName);
        this.textFieldList.add(this.friendNameInput);
        this.contentWidgets.put(this.friendNameInput, new WidgetPos(PADDING, friendAddRelY));
        // New friend colour preview: place to the right of the input, before Add
        relNewFriendPreviewX = PADDING + friendInputWidth + 6;
        // Add button at far right
        this.addFriendButton = new GuiButton(100, this.contentX + CONTENT_WIDTH - PADDING - 40, CONTENT_START_Y + friendAddRelY, 40, LINE_HEIGHT, "Add");
        this.field_146292_n.add(this.addFriendButton);
        this.contentWidgets.put(this.addFriendButton, new WidgetPos(CONTENT_WIDTH - PADDING - 40, friendAddRelY));
        occupyBand(friendAddRelY, LINE_HEIGHT);
        // Itemized list starts after a small gap
        yRel = friendAddRelY + LINE_HEIGHT + SECTION_SPACING;
        int friendRowRelY = yRel;
        if (config.friends != null) {
            // Iterates a copy of the key set, so rows follow the map's iteration order at this
            // moment; each row takes a clear slot and the next is tried 26 pixels lower (20 + 6).
            for (String friendName : new ArrayList<>(config.friends.keySet())) {
                Config.FriendConfig fcfg = config.friends.get(friendName);
                int rowY = nextClearY(friendRowRelY, LINE_HEIGHT);
                // All rows are 360 wide (380 - 2 * 10); the delete marker and the name click area
                // are both measured from this width.
                this.friendListItems.add(new FriendListItem(friendName, fcfg.colour, PADDING, rowY, CONTENT_WIDTH - 2*PADDING));
                occupyBand(rowY, LINE_HEIGHT);
                friendRowRelY = rowY + LINE_HEIGHT + 6;
            }
        }
        // Spacer before next section
        yRel = friendRowRelY + SECTION_SPACING;

        // Base colour override (under friends): header, toggle, and preview
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        int baseControlsYRel = nextClearY(yRel, LINE_HEIGHT);
        // Same right-aligned slot as the self Pick button, 320 to 370.
        int pickBaseBtnRelX = CONTENT_WIDTH - PADDING - 50;
        GuiButton pickBase = new GuiButton(30, this.contentX + pickBaseBtnRelX, CONTENT_START_Y + baseControlsYRel, 50, LINE_HEIGHT, "Pick");
        this.field_146292_n.add(pickBase);
        this.contentWidgets.put(pickBase, new WidgetPos(pickBaseBtnRelX, baseControlsYRel));
        baseToggleRelX = PADDING;
        baseToggleRelY = baseControlsYRel;
        basePreviewRelX = baseToggleRelX + 60;
        basePreviewRelY = baseControlsYRel;
        occupyBand(baseControlsYRel, LINE_HEIGHT);
        yRel = baseControlsYRel + LINE_HEIGHT + SECTION_SPACING;

        // Record end of colour section for separator
        this.colourSectionBottomRel = yRel;
        // Add a bit of gap before Ignore section
        yRel = this.colourSectionBottomRel + SECTION_GAP;

        // Ignore section (header + toggle)
        this.ignoreSectionTopRel = yRel;
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        // Place Ignore toggle and mode button side-by-side without overlap
        ignoreToggleRelX = PADDING;
        int ignoreControlsY = nextClearY(yRel, LINE_HEIGHT);
        ignoreToggleRelY = ignoreControlsY;
        int ignoreModeButtonWidth = 110;
        // The mode button spans 260 to 370, ending at the right padding, while the ignore toggle
        // covers 10 to 58 on the same row.
        ignoreModeRelX = 260;
        ignoreModeRelY = ignoreControlsY;
        // The button label is the current mode string; clicking it flips the mode and the layout
        // is rebuilt.
        this.ignoreModeButton = new GuiButton(5, this.contentX + ignoreModeRelX, CONTENT_START_Y + ignoreControlsY, ignoreModeButtonWidth, LINE_HEIGHT, config.ignoreMode);
        this.field_146292_n.add(ignoreModeButton);
        this.contentWidgets.put(ignoreModeButton, new WidgetPos(ignoreModeRelX, ignoreControlsY));
        occupyBand(ignoreControlsY, LINE_HEIGHT);
        yRel = ignoreControlsY + LINE_HEIGHT + SECTION_SPACING;
        // Ignore input/add row
        int ignoreInputWidth = CONTENT_WIDTH - 2 * PADDING - PREVIEW_SIZE - 50;
        int ignoreInputY = nextClearY(yRel, LINE_HEIGHT);
        String typedIgnoreName = this.ignoreNameInput != null ? this.ignoreNameInput.func_146179_b() : "";
        this.ignoreNameInput = new GuiTextField(103, this.field_146289_q,
                this.contentX + PADDING, CONTENT_START_Y + ignoreInputY, ignoreInputWidth, LINE_HEIGHT);
        this.ignoreNameInput.func_146180_a(typedIgnoreName);
        this.textFieldList.add(this.ignoreNameInput);
        this.contentWidgets.put(this.ignoreNameInput, new WidgetPos(PADDING, ignoreInputY));
        this.addIgnoreButton = new GuiButton(200, this.contentX + CONTENT_WIDTH - PADDING - 40, CONTENT_START_Y + ignoreInputY, 40, LINE_HEIGHT, "Add");
        this.field_146292_n.add(this.addIgnoreButton);
        this.contentWidgets.put(this.addIgnoreButton, new WidgetPos(CONTENT_WIDTH - PADDING - 40, ignoreInputY));
        occupyBand(ignoreInputY, LINE_HEIGHT);
        yRel = ignoreInputY + LINE_HEIGHT + SECTION_SPACING;
        // List
        this.ignoreListStartRelY = yRel;
        if (config.ignoreList != null) {
            // One 26-pixel step per ignored name; with an empty list the cursor stays at
            // ignoreListStartRelY.
            for (String name : config.ignoreList) {
                int rowY = nextClearY(yRel, LINE_HEIGHT);
                this.ignoreListItems.add(new FriendListItem(name, -1, PADDING, rowY, CONTENT_WIDTH - 2*PADDING));
                occupyBand(rowY, LINE_HEIGHT);
                yRel = rowY + LINE_HEIGHT + 6;
            }
        }

        // Ignore Exceptions header
        yRel += SECTION_SPACING;
        yRel = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(yRel, LABEL_HEIGHT);
        yRel += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT);
        
        // Descriptions on the left, toggles on the right
        int toggleXRight = CONTENT_WIDTH - PADDING - 48; // 48 = toggle width
        // Exception 1
        exc1ToggleRelX = toggleXRight;
        exc1ToggleRelY = nextClearY(yRel, LINE_HEIGHT);
        occupyBand(exc1ToggleRelY, LINE_HEIGHT);
        int c1Lines = 1;
        // Sized for one 16-pixel text line; Math.max(20, 16) is 20, so each exception row advances
        // 26 pixels.
        yRel = exc1ToggleRelY + Math.max(LINE_HEIGHT, c1Lines * 16) + 6;

        // Exception 2
        exc2ToggleRelX = toggleXRight;
        exc2ToggleRelY = nextClearY(yRel, LINE_HEIGHT);
        occupyBand(exc2ToggleRelY, LINE_HEIGHT);
        yRel = exc2ToggleRelY + Math.max(LINE_HEIGHT, 16) + 6;

        // Exception 3
        exc3ToggleRelX = toggleXRight;
        exc3ToggleRelY = nextClearY(yRel, LINE_HEIGHT);
        occupyBand(exc3ToggleRelY, LINE_HEIGHT);
        yRel = exc3ToggleRelY + Math.max(LINE_HEIGHT, 16) + SECTION_SPACING;

        // Ignore section bottom separator anchor
        this.ignoreSectionBottomRel = yRel;
        
        // Encryption section
        yRel += SECTION_GAP;
        this.encryptionSectionTopRel = yRel;
        occupyBand(yRel, LABEL_HEIGHT);
        
        // Space below the header
        yRel += LABEL_HEIGHT + 10;
        
        // Self encryption toggle
        encSelfToggleRelX = PADDING;
        encSelfToggleRelY = nextClearY(yRel + LABEL_HEIGHT + SECTION_SPACING, LINE_HEIGHT);
        occupyBand(encSelfToggleRelY, LINE_HEIGHT);
        yRel = encSelfToggleRelY + LINE_HEIGHT + LABEL_HEIGHT + SECTION_SPACING;
        
        // Self encryption secret input
        int secretInputWidth = CONTENT_WIDTH - 2 * PADDING;
        int secretRowY = nextClearY(yRel, LINE_HEIGHT);
        this.selfSecretInput = new GuiTextField(104, this.field_146289_q,
            this.contentX + PADDING, CONTENT_START_Y + secretRowY, secretInputWidth, LINE_HEIGHT);
        this.selfSecretInput.func_146203_f(Integer.MAX_VALUE);
        this.selfSecretInput.func_146180_a(config.selfSecret != null ? config.selfSecret : "");
        this.textFieldList.add(this.selfSecretInput);
        this.contentWidgets.put(this.selfSecretInput, new WidgetPos(PADDING, secretRowY));
        occupyBand(secretRowY, LINE_HEIGHT);
        // The extra 12 + 4 pixels leave room for the "Self Message Decryption:" label drawn 18
        // above the next toggle.
        yRel = secretRowY + LINE_HEIGHT + SECTION_SPACING + LABEL_HEIGHT + 4;
        
        // Self decryption toggle
        encSelfDecryptToggleRelX = PADDING;
        encSelfDecryptToggleRelY = nextClearY(yRel, LINE_HEIGHT);
        occupyBand(encSelfDecryptToggleRelY, LINE_HEIGHT);
        yRel = encSelfDecryptToggleRelY + LINE_HEIGHT + SECTION_SPACING + 4;
        
        // Friend decryption toggle
        encFriendDecryptToggleRelX = PADDING;
        encFriendDecryptLabelRelY = nextClearY(yRel, LABEL_HEIGHT);
        occupyBand(encFriendDecryptLabelRelY, LABEL_HEIGHT);
        // The toggle goes 6 below the friend decryption label, and the Add row leaves a further 12
        // + 10 pixels below the toggle.
        int friendDecTogRowY = nextClearY(encFriendDecryptLabelRelY + LABEL_HEIGHT + 6, LINE_HEIGHT);
        encFriendDecryptToggleRelY = friendDecTogRowY;
        occupyBand(friendDecTogRowY, LINE_HEIGHT);
        friendDecryptAddRelY = nextClearY(friendDecTogRowY + LINE_HEIGHT + LABEL_HEIGHT + SECTION_SPACING, LINE_HEIGHT);
        
        // Friend decryption add inputs
        int friendDecNameW = Math.max(80, 130);
        // The typed name and secret are carried across rebuilds like the friend and ignore add
        // rows.
        String typedDecryptName = this.friendDecryptNameInput != null ? this.friendDecryptNameInput.func_146179_b() : "";
        this.friendDecryptNameInput = new GuiTextField(105, this.field_146289_q,
            this.contentX + PADDING, CONTENT_START_Y + friendDecryptAddRelY, friendDecNameW, LINE_HEIGHT);
        this.friendDecryptNameInput.func_146180_a(typedDecryptName);
        this.textFieldList.add(this.friendDecryptNameInput);
        this.contentWidgets.put(this.friendDecryptNameInput, new WidgetPos(PADDING, friendDecryptAddRelY));
        
        String typedDecryptSecret = this.friendDecryptSecretInput != null ? this.friendDecryptSecretInput.func_146179_b() : "";
        this.friendDecryptSecretInput = new GuiTextField(106, this.field_146289_q,
            this.contentX + PADDING + friendDecNameW + 6, CONTENT_START_Y + friendDecryptAddRelY, 90, LINE_HEIGHT);
        this.friendDecryptSecretInput.func_146180_a(typedDecryptSecret);
        this.textFieldList.add(this.friendDecryptSecretInput);
        this.contentWidgets.put(this.friendDecryptSecretInput, new WidgetPos(PADDING + friendDecNameW + 6, friendDecryptAddRelY));
        
        this.addFriendDecryptButton = new GuiButton(600, this.contentX + CONTENT_WIDTH - PADDING - 40, CONTENT_START_Y + friendDecryptAddRelY, 40, LINE_HEIGHT, "Add");
        this.field_146292_n.add(this.addFriendDecryptButton);
        this.contentWidgets.put(this.addFriendDecryptButton, new WidgetPos(CONTENT_WIDTH - PADDING - 40, friendDecryptAddRelY));
        occupyBand(friendDecryptAddRelY, LINE_HEIGHT);
        yRel = friendDecryptAddRelY + LINE_HEIGHT + SECTION_SPACING;
        
        // Friend decryption list
        if (config.friendSecrets != null) {
            // Rows follow the map's entry order; each secret row reserves its band so the box
            // bottom lands below the last one.
            for (Map.Entry<String, String> e : config.friendSecrets.entrySet()) {
                int rowY = nextClearY(yRel, LINE_HEIGHT);
                this.friendDecryptItems.add(new FriendSecretItem(e.getKey(), e.getValue(), PADDING, rowY, CONTENT_WIDTH - 2*PADDING));
                occupyBand(rowY, LINE_HEIGHT);
                yRel = rowY + LINE_HEIGHT + 6;
            }
        }
        yRel += SECTION_SPACING;
        this.encryptionSectionBottomRel = yRel;
        
        // Compute content height and clamp scroll
        yRel += 10;
        // contentHeight is the final cursor plus 20 in all.
        this.contentHeight = yRel + 10;
        // With field_146295_m at 480 and contentHeight 900 this gives 900 - (480 - 70 - 20) = 510;
        // a negative result is raised to 0.
        this.maxScroll = Math.max(0, this.contentHeight - (this.field_146295_m - CONTENT_START_Y - 20));
        this.scrollOffset = clamp(this.scrollOffset, 0, this.maxScroll);
        // Apply initial positions
        updateWidgetPositions();
    }
    
    /**
     * Dispatches on button ids given in func_73866_w_ (1, 400, 11, 30, 100, 200, 5, 600), so a
     * changed id there must change here too. Popups get this screen and a callback; the callbacks
     * save the config, call ChatHistory.requestRefresh and rebuild the layout.
     */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button == null) return;
        int id = button.field_146127_k;
        if (id == 1) { // Close
            this.field_146297_k.func_147108_a(null);
        } else if (id == 400) { // Open Key Bind popup
            // The callback stores the chosen key and rebuilds, which recreates the key button with
            // KeybindUtil.getKeyName of the new key.
            this.field_146297_k.func_147108_a(new KeyBindPopupScreen(this, config.openKey, (newKey) -> {
                config.openKey = newKey;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
            }));
        } else if (id == 11) { // Self colour - Pick
            // The picker starts from the current colour with its alpha forced to full, and the
            // chosen colour is stored opaque as well.
            this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, config.selfColour | 0xFF000000, (col) -> {
                config.selfColour = col | 0xFF000000;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
            }));
        } else if (id == 30) { // Base colour - Pick
            this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, config.baseColour | 0xFF000000, (col) -> {
                config.baseColour = col | 0xFF000000;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
            }));
        } else if (id == 100) { // Add Friend
            addFriendFromInput();
        } else if (id == 200) { // Add Ignore
            addIgnoreFromInput();
        } else if (id == 5) { // Ignore mode toggle
            // Anything other than "blacklist" in any case, null included, becomes "blacklist", so
            // repeated clicks cycle between the two values.
            if ("blacklist".equalsIgnoreCase(config.ignoreMode)) config.ignoreMode = "whitelist"; else config.ignoreMode = "blacklist";
            button.field_146126_j = config.ignoreMode;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            // Rebuild to update lists/labels
            this.func_73866_w_();
        } else if (id == 600) { // Add Friend Decryption
            addFriendDecryptFromInput();
        }
    }
    
    /**
     * Draw order: background, widget positions for the current scroll, the title, then section
     * labels, boxes, toggles, previews and list rows from the recorded positions, then buttons and
     * text fields on top. Afterwards the detection and secret inputs are written back to config
     * when their text changed.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        
        // Ensure absolute positions are current according to scroll
        updateWidgetPositions();
        
        // Draw title (centered)
        int absTitleY = CONTENT_START_Y - scrollOffset;
        // The title is drawn at relative 4, so it scrolls away with the content.
        this.func_73732_a(this.field_146289_q, "AntiWeakChat Config", this.field_146294_l / 2, absTitleY + 4, 0xFFFFFF);
        
        IntUnaryOperator absX = rx -> this.contentX + rx;
        // The same formulas as updateWidgetPositions and the click handler; any change must be
        // made in all three places.
        IntUnaryOperator absY = ry -> CONTENT_START_Y + ry - scrollOffset;
        
        // Key Bind header
        int yRelCursor = TITLE_BAR_HEIGHT;
        // resolveLineY only nudges the header below any widget it would overlap; it ignores the
        // reserved bands.
        yRelCursor = resolveLineY(yRelCursor);
        this.func_73731_b(this.field_146289_q, "Key Bind:", absX.applyAsInt(PADDING), absY.applyAsInt(yRelCursor), 0xAAAAAA);
        yRelCursor += LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT) + LINE_HEIGHT + SECTION_SPACING; // move to next section baseline
        
        // Player Name header
        yRelCursor = resolveLineY(yRelCursor);
        this.func_73731_b(this.field_146289_q, "Player Name Detection:", absX.applyAsInt(PADDING), absY.applyAsInt(yRelCursor), 0xAAAAAA);
        // The resulting 132 is not read again; later headers use the anchors recorded by the
        // layout pass.
        yRelCursor += LINE_HEIGHT + LINE_HEIGHT + SECTION_SPACING + 6;
        
        // Colour section separator and header (bold)
        drawBoldString("Colour:", absX.applyAsInt(PADDING), absY.applyAsInt(colourSectionTopRel), 0xFFFFFF);
        // draw unfilled white separator box (only edges) spanning the colour section
        int boxLeft = absX.applyAsInt(PADDING - 4);
        // The box is drawn as four one-pixel strips, from 4 above the header to 2 below the
        // section bottom, and horizontally from relative 6 to 374, 4 pixels outside the padding.
        int boxTop = absY.applyAsInt(colourSectionTopRel) - 4;
        int boxRight = absX.applyAsInt(CONTENT_WIDTH - PADDING + 4);
        int boxBottom = absY.applyAsInt(colourSectionBottomRel + 2);
        func_73734_a(boxLeft, boxTop, boxRight, boxTop + 1, 0xFFFFFFFF); // top
        func_73734_a(boxLeft, boxTop, boxLeft + 1, boxBottom, 0xFFFFFFFF); // left
        func_73734_a(boxRight - 1, boxTop, boxRight, boxBottom, 0xFFFFFFFF); // right
        func_73734_a(boxLeft, boxBottom - 1, boxRight, boxBottom, 0xFFFFFFFF); // bottom
        
        // Self colour label (own line) and controls on next line
        this.func_73731_b(this.field_146289_q, "Self Colour:", absX.applyAsInt(PADDING), absY.applyAsInt(colourSectionTopRel + LABEL_HEIGHT + (SECTION_GAP - LABEL_HEIGHT)), 0xAAAAAA);
        // Toggle
        int tX = absX.applyAsInt(selfToggleRelX);
        int tY = absY.applyAsInt(selfToggleRelY);
        int tW = 48;
        // Every toggle here is a 48 by LINE_HEIGHT rectangle, green when on and grey when off,
        // with ON or OFF centred at +24 and 4 pixels down.
        int tBg = config.selfColourEnabled ? 0xFF2ECC71 : 0xFF555555; // green when ON
        func_73734_a(tX, tY, tX + tW, tY + LINE_HEIGHT, tBg);
        func_73732_a(this.field_146289_q, config.selfColourEnabled ? "ON" : "OFF", tX + tW / 2, tY + 4, 0xFFFFFF);
        // Preview box
        int pX = absX.applyAsInt(selfPreviewRelX);
        // (20 - 18) / 2 = 1 centres the 18-pixel preview in the 20-pixel row; the click handler
        // adds the same offset.
        int pY = absY.applyAsInt(selfPreviewRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2;
        // A colour of 0 is shown as white; otherwise the alpha is forced to full. The black square
        // drawn first leaves a one-pixel outline around the preview.
        int selfCol = (config.selfColour != 0) ? (config.selfColour | 0xFF000000) : 0xFFFFFFFF;
        func_73734_a(pX - 1, pY - 1, pX + PREVIEW_SIZE + 1, pY + PREVIEW_SIZE + 1, 0xFF000000);
        func_73734_a(pX, pY, pX + PREVIEW_SIZE, pY + PREVIEW_SIZE, selfCol);
        
        // Friends section header then options on separate lines
        this.func_73731_b(this.field_146289_q, "Friends:", absX.applyAsInt(PADDING), absY.applyAsInt(friendToggleRelY - SECTION_GAP), 0xAAAAAA);
        int fTogX = absX.applyAsInt(friendToggleRelX);
        int fTogY = absY.applyAsInt(friendToggleRelY);
        int fBg = config.friendColourEnabled ? 0xFF2ECC71 : 0xFF555555;
        func_73734_a(fTogX, fTogY, fTogX + 48, fTogY + LINE_HEIGHT, fBg);
        func_73732_a(this.field_146289_q, config.friendColourEnabled ? "ON" : "OFF", fTogX + 24, fTogY + 4, 0xFFFFFF);
        
        int fPrevX = absX.applyAsInt(relNewFriendPreviewX);
        int fPrevY = absY.applyAsInt(friendAddRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2;
        func_73734_a(fPrevX - 1, fPrevY - 1, fPrevX + PREVIEW_SIZE + 1, fPrevY + PREVIEW_SIZE + 1, 0xFF000000);
        // -1, the starting value, is already opaque white, so the OR leaves it unchanged.
        func_73734_a(fPrevX, fPrevY, fPrevX + PREVIEW_SIZE, fPrevY + PREVIEW_SIZE, newFriendColour | 0xFF000000);
        
        // Friend list items
        for (FriendListItem item : friendListItems) {
            // Friend previews are drawn at the row top, not centred like the others; the name
            // starts 24 pixels in and the minus at width - 20, relative 340 within the row.
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            // colour preview
            func_73734_a(rowX - 1, rowY - 1, rowX + PREVIEW_SIZE + 1, rowY + PREVIEW_SIZE + 1, 0xFF000000);
            func_73734_a(rowX, rowY, rowX + PREVIEW_SIZE, rowY + PREVIEW_SIZE, item.colour | 0xFF000000);
            // name
            func_73731_b(this.field_146289_q, item.name, rowX + PREVIEW_SIZE + 6, rowY + 4, 0xFFFFFF);
            // delete marker (red minus)
            int delX = rowX + item.width - 20;
            func_73731_b(this.field_146289_q, "-", delX, rowY + 4, 0xFF5555);
        }
        
        // Base colour header + toggle + preview
        func_73731_b(this.field_146289_q, "Base Colour (Override):", absX.applyAsInt(PADDING), absY.applyAsInt(baseToggleRelY - SECTION_GAP), 0xAAAAAA);
        int bTogX = absX.applyAsInt(baseToggleRelX);
        int bTogY = absY.applyAsInt(baseToggleRelY);
        int bBg = config.baseColourEnabled ? 0xFF2ECC71 : 0xFF555555;
        func_73734_a(bTogX, bTogY, bTogX + 48, bTogY + LINE_HEIGHT, bBg);
        func_73732_a(this.field_146289_q, config.baseColourEnabled ? "ON" : "OFF", bTogX + 24, bTogY + 4, 0xFFFFFF);
        int bPrevX = absX.applyAsInt(basePreviewRelX);
        int bPrevY = absY.applyAsInt(basePreviewRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2;
        func_73734_a(bPrevX - 1, bPrevY - 1, bPrevX + PREVIEW_SIZE + 1, bPrevY + PREVIEW_SIZE + 1, 0xFF000000);
        // Unlike the self preview, a base colour of 0 is shown as grey.
        int baseCol = (config.baseColour != 0) ? (config.baseColour | 0xFF000000) : 0xFFAAAAAA;
        func_73734_a(bPrevX, bPrevY, bPrevX + PREVIEW_SIZE, bPrevY + PREVIEW_SIZE, baseCol);
        
        // Ignore header + separator
        drawBoldString("Ignore:", absX.applyAsInt(PADDING), absY.applyAsInt(ignoreSectionTopRel), 0xFFFFFF);
        if (ignoreSectionBottomRel > ignoreSectionTopRel) {
            int iboxLeft = absX.applyAsInt(PADDING - 4);
            int iboxTop = absY.applyAsInt(ignoreSectionTopRel) - 4;
            int iboxRight = absX.applyAsInt(CONTENT_WIDTH - PADDING + 4);
            int iboxBottom = absY.applyAsInt(ignoreSectionBottomRel + 2);
            func_73734_a(iboxLeft, iboxTop, iboxRight, iboxTop + 1, 0xFFFFFFFF);
            func_73734_a(iboxLeft, iboxTop, iboxLeft + 1, iboxBottom, 0xFFFFFFFF);
            func_73734_a(iboxRight - 1, iboxTop, iboxRight, iboxBottom, 0xFFFFFFFF);
            func_73734_a(iboxLeft, iboxBottom - 1, iboxRight, iboxBottom, 0xFFFFFFFF);
        }
        // Ignore toggle
        int igTogX = absX.applyAsInt(ignoreToggleRelX);
        int igTogY = absY.applyAsInt(ignoreToggleRelY);
        int igBg = config.ignoreEnabled ? 0xFF2ECC71 : 0xFF555555;
        func_73734_a(igTogX, igTogY, igTogX + 48, igTogY + LINE_HEIGHT, igBg);
        func_73732_a(this.field_146289_q, config.ignoreEnabled ? "ON" : "OFF", igTogX + 24, igTogY + 4, 0xFFFFFF);
        // Ignore list
        for (FriendListItem item : ignoreListItems) {
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            // name
            func_73731_b(this.field_146289_q, item.name, rowX + 6, rowY + 4, 0xFFFFFF);
            // delete marker
            int delX = rowX + item.width - 20;
            func_73731_b(this.field_146289_q, "-", delX, rowY + 4, 0xFF5555);
        }
        
        // Ignore Exceptions/Rules headers and checkbox buttons
        drawBoldString("Ignore Exceptions/Rules:", absX.applyAsInt(PADDING), absY.applyAsInt(exc1ToggleRelY - SECTION_GAP), 0xFFFFFF);
        // Exception 1 text and toggle
        int c1TextX = absX.applyAsInt(PADDING);
        // The description text starts 4 pixels below the toggle top, in line with its ON/OFF text.
        int c1TextY = absY.applyAsInt(exc1ToggleRelY + 4);
        func_73731_b(this.field_146289_q, "Never ignore me or friends", c1TextX, c1TextY, 0xBBBBBB);
        int c1X = absX.applyAsInt(exc1ToggleRelX);
        int c1Y = absY.applyAsInt(exc1ToggleRelY);
        func_73734_a(c1X, c1Y, c1X+48, c1Y+LINE_HEIGHT, config.ignoreExceptionsEnabled ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.ignoreExceptionsEnabled ? "ON" : "OFF", c1X+24, c1Y+4, 0xFFFFFF);
        
        // Exception 2 text and toggle
        int c2TextX = absX.applyAsInt(PADDING);
        int c2TextY = absY.applyAsInt(exc2ToggleRelY + 4);
        func_73731_b(this.field_146289_q, "If my name comes first, don't ignore", c2TextX, c2TextY, 0xBBBBBB);
        int c2X = absX.applyAsInt(exc2ToggleRelX);
        int c2Y = absY.applyAsInt(exc2ToggleRelY);
        func_73734_a(c2X, c2Y, c2X+48, c2Y+LINE_HEIGHT, config.ignoreSelfFrontCheck ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.ignoreSelfFrontCheck ? "ON" : "OFF", c2X+24, c2Y+4, 0xFFFFFF);
        
        // Exception 3 text and toggle
        int c3TextX = absX.applyAsInt(PADDING);
        int c3TextY = absY.applyAsInt(exc3ToggleRelY + 4);
        func_73731_b(this.field_146289_q, "If a friend's name comes first, don't ignore", c3TextX, c3TextY, 0xBBBBBB);
        int c3X = absX.applyAsInt(exc3ToggleRelX);
        int c3Y = absY.applyAsInt(exc3ToggleRelY);
        func_73734_a(c3X, c3Y, c3X+48, c3Y+LINE_HEIGHT, config.ignoreFriendsFrontCheck ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.ignoreFriendsFrontCheck ? "ON" : "OFF", c3X+24, c3Y+4, 0xFFFFFF);
        
        // Encryption section
        drawBoldString("Encryption:", absX.applyAsInt(PADDING), absY.applyAsInt(encryptionSectionTopRel), 0xFFFFFF);
        int eboxLeft = absX.applyAsInt(PADDING - 4);
        int eboxTop = absY.applyAsInt(encryptionSectionTopRel) - 4;
        int eboxRight = absX.applyAsInt(CONTENT_WIDTH - PADDING + 4);
        int eboxBottom = absY.applyAsInt(encryptionSectionBottomRel + 2);
        func_73734_a(eboxLeft, eboxTop, eboxRight, eboxTop + 1, 0xFFFFFFFF);
        func_73734_a(eboxLeft, eboxTop, eboxLeft + 1, eboxBottom, 0xFFFFFFFF);
        func_73734_a(eboxRight - 1, eboxTop, eboxRight, eboxBottom, 0xFFFFFFFF);
        func_73734_a(eboxLeft, eboxBottom - 1, eboxRight, eboxBottom, 0xFFFFFFFF);
        
        // Self encryption toggle
        this.func_73731_b(this.field_146289_q, "Self Message Encryption:", absX.applyAsInt(PADDING), absY.applyAsInt(encSelfToggleRelY - LABEL_HEIGHT - 6), 0xAAAAAA);
        int encX = absX.applyAsInt(encSelfToggleRelX);
        int encY = absY.applyAsInt(encSelfToggleRelY);
        func_73734_a(encX, encY, encX+48, encY+LINE_HEIGHT, config.selfEncryptionEnabled ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.selfEncryptionEnabled ? "ON" : "OFF", encX+24, encY+4, 0xFFFFFF);
        
        // Self secret label
        func_73731_b(this.field_146289_q, "Secret:", absX.applyAsInt(PADDING), absY.applyAsInt(((contentWidgets.containsKey(selfSecretInput)) ? contentWidgets.get(selfSecretInput).relY : encSelfToggleRelY + LINE_HEIGHT + SECTION_SPACING) - LABEL_HEIGHT - 6), 0x888888);
        
        // Self decryption toggle
        this.func_73731_b(this.field_146289_q, "Self Message Decryption:", absX.applyAsInt(PADDING), absY.applyAsInt(encSelfDecryptToggleRelY - LABEL_HEIGHT - 6), 0xAAAAAA);
        int decX = absX.applyAsInt(encSelfDecryptToggleRelX);
        int decY = absY.applyAsInt(encSelfDecryptToggleRelY);
        func_73734_a(decX, decY, decX+48, decY+LINE_HEIGHT, config.selfDecryptionEnabled ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.selfDecryptionEnabled ? "ON" : "OFF", decX+24, decY+4, 0xFFFFFF);
        
        // Friend decryption toggle
        this.func_73731_b(this.field_146289_q, "Friend Message Decryption:", absX.applyAsInt(PADDING), absY.applyAsInt(encFriendDecryptLabelRelY), 0xAAAAAA);
        int fdecX = absX.applyAsInt(encFriendDecryptToggleRelX);
        int fdecY = absY.applyAsInt(encFriendDecryptToggleRelY);
        func_73734_a(fdecX, fdecY, fdecX+48, fdecY+LINE_HEIGHT, config.friendDecryptionEnabled ? 0xFF2ECC71 : 0xFF555555);
        func_73732_a(this.field_146289_q, config.friendDecryptionEnabled ? "ON" : "OFF", fdecX+24, fdecY+4, 0xFFFFFF);
        
        // Friend decryption list
        for (FriendSecretItem item : friendDecryptItems) {
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            // name
            func_73731_b(this.field_146289_q, item.name, rowX + 6, rowY + 4, 0xFFFFFF);
            // secret
            func_73731_b(this.field_146289_q, item.secret, rowX + 120, rowY + 4, 0xBBBBBB);
            // delete marker
            int delX = rowX + item.width - 20;
            func_73731_b(this.field_146289_q, "-", delX, rowY + 4, 0xFF5555);
        }
        
        // Draw buttons via base class, then text fields
        super.func_73863_a(mouseX, mouseY, partialTicks);
        for (GuiTextField field : this.textFieldList) {
            field.func_146194_f();
        }

        // Write back the detection method when it changes
        if (this.playerNameDetectionInput != null) {
            String val = this.playerNameDetectionInput.func_146179_b();
            if (val == null) val = "";
            if (!val.equals(config.playerNameDetectionMethod) && !val.equals(this.lastPersistedDetection)) {
                config.playerNameDetectionMethod = val;
                this.lastPersistedDetection = val;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
            }
        }
        
        // Auto-save self secret as user types
        if (this.selfSecretInput != null) {
            String v = this.selfSecretInput.func_146179_b();
            if (v == null) v = "";
            if (!v.equals(config.selfSecret)) {
                config.selfSecret = v;
                ConfigManager.setConfig(config);
            }
        }
    }
    
    /**
     * The superclass and every text field see the click first, then the hand-drawn areas are
     * tested in roughly drawing order; the first hit acts and returns, so at most one area
     * responds. Hits use within, which includes the right and bottom edges.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        for (GuiTextField field : this.textFieldList) {
            field.func_146192_a(mouseX, mouseY, mouseButton);
        }
        
        IntUnaryOperator absX = rx -> this.contentX + rx;
        IntUnaryOperator absY = ry -> CONTENT_START_Y + ry - scrollOffset;
        
        // Self colour toggle / preview
        if (within(mouseX, mouseY, absX.applyAsInt(selfToggleRelX), absY.applyAsInt(selfToggleRelY), 48, LINE_HEIGHT)) {
            config.selfColourEnabled = !config.selfColourEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            return;
        }
        // The same rectangle as the drawn preview, including the 1-pixel vertical centring.
        if (within(mouseX, mouseY, absX.applyAsInt(selfPreviewRelX), absY.applyAsInt(selfPreviewRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2, PREVIEW_SIZE, PREVIEW_SIZE)) {
            this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, (config.selfColour | 0xFF000000), (col) -> {
                config.selfColour = col | 0xFF000000;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
            }));
            return;
        }
        
        // Friends enable toggle
        if (within(mouseX, mouseY, absX.applyAsInt(friendToggleRelX), absY.applyAsInt(friendToggleRelY), 48, LINE_HEIGHT)) {
            config.friendColourEnabled = !config.friendColourEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            return;
        }
        // New friend colour preview
        if (within(mouseX, mouseY, absX.applyAsInt(relNewFriendPreviewX), absY.applyAsInt(friendAddRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2, PREVIEW_SIZE, PREVIEW_SIZE)) {
            // The chosen colour is kept only in newFriendColour and reaches config when Add is
            // pressed.
            this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, (newFriendColour | 0xFF000000), (col) -> newFriendColour = col | 0xFF000000));
            return;
        }
        // Friend list interactions
        for (FriendListItem item : friendListItems) {
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            // preview click to change colour
            if (within(mouseX, mouseY, rowX, rowY, PREVIEW_SIZE, PREVIEW_SIZE)) {
                // The name is captured at click time; the callback reads ConfigManager.getConfig()
                // and changes the colour only if that friend still exists.
                String fName = item.name;
                this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, (item.colour | 0xFF000000), (col) -> {
                    Config cfg = ConfigManager.getConfig();
                    if (cfg.friends.containsKey(fName)) {
                        cfg.friends.get(fName).colour = col | 0xFF000000;
                        ConfigManager.setConfig(cfg);
                        ChatHistory.requestRefresh();
                    }
                }));
                return;
            }
            // click name to edit
            int nameX = rowX + PREVIEW_SIZE + 6;
            int nameW = item.width - PREVIEW_SIZE - 30;
            if (within(mouseX, mouseY, nameX, rowY, nameW, LINE_HEIGHT)) {
                String oldName = item.name;
                // The rename keeps the friend's current colour, and the callback rebuilds the rows
                // even when the old name is gone.
                this.field_146297_k.func_147108_a(new NameEditPopupScreen(this, oldName, (newName) -> {
                    Config cfg = ConfigManager.getConfig();
                    if (cfg.friends.containsKey(oldName)) {
                        int col = cfg.friends.get(oldName).colour;
                        cfg.updateFriend(oldName, newName, col);
                        ConfigManager.setConfig(cfg);
                        ChatHistory.requestRefresh();
                    }
                    this.func_73866_w_();
                }));
                return;
            }
            // delete marker
            int delX = rowX + item.width - 20;
            if (within(mouseX, mouseY, delX, rowY, 16, LINE_HEIGHT)) {
                // Deletion goes through ConfigManager.getConfig() rather than the config field,
                // then rebuilds so the row and its band disappear.
                Config cfg = ConfigManager.getConfig();
                cfg.removeFriend(item.name);
                ConfigManager.setConfig(cfg);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
                return;
            }
        }
        // Base colour toggle / preview click
        if (within(mouseX, mouseY, absX.applyAsInt(baseToggleRelX), absY.applyAsInt(baseToggleRelY), 48, LINE_HEIGHT)) {
            config.baseColourEnabled = !config.baseColourEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            return;
        }
        if (within(mouseX, mouseY, absX.applyAsInt(basePreviewRelX), absY.applyAsInt(basePreviewRelY) + (LINE_HEIGHT - PREVIEW_SIZE) / 2, PREVIEW_SIZE, PREVIEW_SIZE)) {
            this.field_146297_k.func_147108_a(new ColourPickerPopupScreen(this, (config.baseColour | 0xFF000000), (col) -> {
                config.baseColour = col | 0xFF000000;
                ConfigManager.setConfig(config);
                ChatHistory.requestRefresh();
            }));
            return;
        }
        // Ignore list interactions (delete only)
        for (FriendListItem item : ignoreListItems) {
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            // delete marker
            int delX = rowX + item.width - 20;
            if (within(mouseX, mouseY, delX, rowY, 16, LINE_HEIGHT)) {
                Config cfg = ConfigManager.getConfig();
                cfg.removeIgnore(item.name);
                ConfigManager.setConfig(cfg);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
                return;
            }
        }
        // Ignore enable toggle
        if (within(mouseX, mouseY, absX.applyAsInt(ignoreToggleRelX), absY.applyAsInt(ignoreToggleRelY), 48, LINE_HEIGHT)) {
            config.ignoreEnabled = !config.ignoreEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            this.func_73866_w_();
            return;
        }
        
        // Ignore exceptions toggles
        if (within(mouseX, mouseY, absX.applyAsInt(exc1ToggleRelX), absY.applyAsInt(exc1ToggleRelY), 48, LINE_HEIGHT)) {
            config.ignoreExceptionsEnabled = !config.ignoreExceptionsEnabled; ConfigManager.setConfig(config); ChatHistory.requestRefresh(); this.func_73866_w_(); return;
        }
        if (within(mouseX, mouseY, absX.applyAsInt(exc2ToggleRelX), absY.applyAsInt(exc2ToggleRelY), 48, LINE_HEIGHT)) {
            config.ignoreSelfFrontCheck = !config.ignoreSelfFrontCheck; ConfigManager.setConfig(config); ChatHistory.requestRefresh(); this.func_73866_w_(); return;
        }
        if (within(mouseX, mouseY, absX.applyAsInt(exc3ToggleRelX), absY.applyAsInt(exc3ToggleRelY), 48, LINE_HEIGHT)) {
            config.ignoreFriendsFrontCheck = !config.ignoreFriendsFrontCheck; ConfigManager.setConfig(config); ChatHistory.requestRefresh(); this.func_73866_w_(); return;
        }
        
        // Encryption toggles
        if (within(mouseX, mouseY, absX.applyAsInt(encSelfToggleRelX), absY.applyAsInt(encSelfToggleRelY), 48, LINE_HEIGHT)) {
            // Save secret before toggling
            if (selfSecretInput != null) {
                // Copies the input's current text so setConfig stores it together with the new
                // flag.
                config.selfSecret = selfSecretInput.func_146179_b();
            }
            config.selfEncryptionEnabled = !config.selfEncryptionEnabled;
            ConfigManager.setConfig(config);
            return;
        }
        if (within(mouseX, mouseY, absX.applyAsInt(encSelfDecryptToggleRelX), absY.applyAsInt(encSelfDecryptToggleRelY), 48, LINE_HEIGHT)) {
            config.selfDecryptionEnabled = !config.selfDecryptionEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            return;
        }
        if (within(mouseX, mouseY, absX.applyAsInt(encFriendDecryptToggleRelX), absY.applyAsInt(encFriendDecryptToggleRelY), 48, LINE_HEIGHT)) {
            config.friendDecryptionEnabled = !config.friendDecryptionEnabled;
            ConfigManager.setConfig(config);
            ChatHistory.requestRefresh();
            return;
        }
        
        // Friend decryption list interactions (edit the secret, delete)
        for (FriendSecretItem item : friendDecryptItems) {
            int rowX = absX.applyAsInt(item.relX);
            int rowY = absY.applyAsInt(item.relY);
            int delX = rowX + item.width - 20;
            // The popup saves the secret itself; returning to this screen rebuilds the rows.
            if (within(mouseX, mouseY, rowX + 120, rowY, item.width - 144, LINE_HEIGHT)) {
                this.field_146297_k.func_147108_a(new SecretEditPopupScreen(this, item.name, null));
                return;
            }
            if (within(mouseX, mouseY, delX, rowY, 16, LINE_HEIGHT)) {
                Config cfg = ConfigManager.getConfig();
                cfg.removeFriendSecret(item.name);
                ConfigManager.setConfig(cfg);
                ChatHistory.requestRefresh();
                this.func_73866_w_();
                return;
            }
        }
    }
    
    /**
     * Each wheel event with a non-zero delta moves 20 pixels whatever its size, stays within 0 to
     * maxScroll, is saved to config right away and moves the widgets at once.
     */
    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int dWheel = Mouse.getEventDWheel();
        if (dWheel != 0) {
            int step = dWheel > 0 ? -20 : 20; // wheel up scrolls up (negative), down scrolls down
            this.scrollOffset = clamp(this.scrollOffset + step, 0, this.maxScroll);
            if (this.config != null) {
                this.config.lastConfigScroll = this.scrollOffset;
                ConfigManager.setConfig(this.config);
            }
            updateWidgetPositions();
        }
    }
    
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape is handled here and returns before the superclass and the text fields see it.
        // The scroll is saved first.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            persistScroll();
            this.field_146297_k.func_147108_a(null);
            return;
        }
        // Every other key goes to the superclass first and then to each text field in turn.
        super.func_73869_a(typedChar, keyCode);
        
        for (GuiTextField field : this.textFieldList) {
            field.func_146201_a(typedChar, keyCode);
        }
    }
    
    /**
     * Saves the scroll before the superclass runs, so the stored offset is the last one shown.
     */
    @Override
    public void func_146281_b() {
        persistScroll();
        super.func_146281_b();
    }
    
    /**
     * Blank or whitespace-only names do nothing; otherwise the trimmed name is added with the
     * chosen colour, the input and chosen colour reset to white, and the layout is rebuilt to show
     * the new row.
     */
    private void addFriendFromInput() {
        if (friendNameInput == null) return;
        if (friendNameInput.func_146179_b().trim().isEmpty()) return;
        String friendName = friendNameInput.func_146179_b().trim();
        
        // 0 becomes opaque white; any other value gets full alpha, so -1 stays 0xFFFFFFFF and
        // 0x3366CC becomes 0xFF3366CC.
        int colour = (newFriendColour == 0) ? 0xFFFFFFFF : (newFriendColour | 0xFF000000);
        config.addFriend(friendName, colour);
        ConfigManager.setConfig(config);
        ChatHistory.requestRefresh();
        
        friendNameInput.func_146180_a("");
        newFriendColour = 0xFFFFFFFF;
        this.func_73866_w_();
    }
    
    /**
     * Blank input is ignored; the trimmed name is stored, the input is cleared, and the rebuild
     * adds the row.
     */
    private void addIgnoreFromInput() {
        if (ignoreNameInput == null) return;
        if (ignoreNameInput.func_146179_b().trim().isEmpty()) return;
        String name = ignoreNameInput.func_146179_b().trim();
        
        config.addIgnore(name);
        ConfigManager.setConfig(config);
        ChatHistory.requestRefresh();
        
        ignoreNameInput.func_146180_a("");
        this.func_73866_w_();
    }
    
    /**
     * Only the name must be non-blank and is trimmed; the secret is stored as typed, empty
     * included.
     */
    private void addFriendDecryptFromInput() {
        if (friendDecryptNameInput == null) return;
        if (friendDecryptNameInput.func_146179_b().trim().isEmpty()) return;
        String name = friendDecryptNameInput.func_146179_b().trim();
        String secret = this.friendDecryptSecretInput != null ? this.friendDecryptSecretInput.func_146179_b() : "";
        
        config.addFriendSecret(name, secret);
        ConfigManager.setConfig(config);
        ChatHistory.requestRefresh();
        
        friendDecryptNameInput.func_146180_a("");
        if (friendDecryptSecretInput != null) friendDecryptSecretInput.func_146180_a("");
        this.func_73866_w_();
    }
    
    /**
     * Recomputes contentX on each call so a new width takes effect between rebuilds, then applies
     * the same relative-to-screen formula as absX and absY; entries that are neither GuiButton nor
     * GuiTextField are skipped.
     */
    private void updateWidgetPositions() {
        this.contentX = (this.field_146294_l - CONTENT_WIDTH) / 2;
        for (Map.Entry<Object, WidgetPos> entry : contentWidgets.entrySet()) {
            Object w = entry.getKey();
            WidgetPos pos = entry.getValue();
            int ax = this.contentX + pos.relX;
            int ay = CONTENT_START_Y + pos.relY - scrollOffset;
            if (w instanceof GuiButton) {
                ((GuiButton) w).field_146128_h = ax;
                ((GuiButton) w).field_146129_i = ay;
            } else if (w instanceof GuiTextField) {
                GuiTextField tf = (GuiTextField) w;
                tf.field_146209_f = ax;
                tf.field_146210_g = ay;
            }
        }
    }
    
    /**
     * The second pass one pixel to the right thickens the strokes, so bold text is one pixel wider
     * than normal text.
     */
    private void drawBoldString(String text, int x, int y, int color) {
        // Simulate bold by drawing twice with 1px horizontal offset
        this.field_146289_q.func_78276_b(text, x, y, color);
        this.field_146289_q.func_78276_b(text, x + 1, y, color);
    }
    
    /**
     * Both edges are inclusive, so a 48-wide toggle at x 10 accepts clicks from 10 to 58, 49
     * columns; neighbouring areas need at least a one-pixel gap to avoid double hits.
     */
    private static boolean within(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    // Ensure a label/line of given relative Y won't overlap with any existing content-space widget bounds
    private int resolveLineY(int proposedRelY) {
        int h = Math.max(LABEL_HEIGHT, this.field_146289_q != null ? this.field_146289_q.field_78288_b : LABEL_HEIGHT);
        int y = proposedRelY;
        // Loop until no collision across all widgets
        for (int guard = 0; guard < 50; guard++) {
            boolean moved = false;
            for (Map.Entry<Object, WidgetPos> e : contentWidgets.entrySet()) {
                WidgetPos pos = e.getValue();
                int wTop = pos.relY;
                int wBottom = pos.relY + LINE_HEIGHT;
                if (overlap(y, y + h, wTop, wBottom)) {
                    y = wBottom + 2; // move just below the widget
                    moved = true;
                }
            }
            if (!moved) break;
        }
        return y;
    }

    // Find a clear Y for placing a row of given height, avoiding widgets and occupied bands
    private int nextClearY(int proposedRelY, int height) {
        int y = Math.max(0, proposedRelY);
        int h = Math.max(1, height);
        for (int guard = 0; guard < 100; guard++) {
            boolean moved = false;
            for (Map.Entry<Object, WidgetPos> e : contentWidgets.entrySet()) {
                WidgetPos pos = e.getValue();
                int wTop = pos.relY;
                int wBottom = pos.relY + LINE_HEIGHT;
                if (overlap(y, y + h, wTop, wBottom)) {
                    y = wBottom + 2;
                    moved = true;
                }
            }
            for (Band b : occupiedBands) {
                if (overlap(y, y + h, b.top, b.bottom)) {
                    y = b.bottom + 2;
                    moved = true;
                }
            }
            if (!moved) break;
        }
        return y;
    }

    // Mark a band as occupied to avoid mid-label collisions
    private void occupyBand(int top, int height) {
        int h = Math.max(1, height);
        int t = Math.max(0, top);
        occupiedBands.add(new Band(t, t + h));
    }

    /**
     * Half-open test: overlap(30, 42, 0, 30) is false because max 30 is not less than min 30, so a
     * row starting exactly at an obstacle's bottom counts as clear.
     */
    private static boolean overlap(int a1, int a2, int b1, int b2) {
        return Math.max(a1, b1) < Math.min(a2, b2);
    }

    private void persistScroll() {
        if (this.config != null) {
            // Clamped before saving so the stored value always lies between 0 and the current
            // maxScroll.
            this.config.lastConfigScroll = clamp(this.scrollOffset, 0, this.maxScroll);
            ConfigManager.setConfig(this.config);
        }
    }

    private static int clamp(int v, int mn, int mx) {
        // Callers pass 0 and maxScroll, which is never negative, so the lower bound never exceeds
        // the upper.
        if (v < mn) return mn; if (v > mx) return mx; return v;
    }

    /**
     * A snapshot of one list row taken during layout; the name is the key later edits and deletes
     * look up, and ignore rows carry -1 as colour.
     */
    private static class FriendListItem {
        String name;
        int colour; // ARGB or -1
        int relX; // content-relative X
        int relY; // content-relative Y
        int width;
        FriendListItem(String n, int c, int rx, int ry, int w) {
            this.name = n; this.colour = c; this.relX = rx; this.relY = ry; this.width = w;
        }
    }
    
    /**
     * Name and secret are copied at layout time, so a row shows old values until the next rebuild.
     */
    private static class FriendSecretItem {
        String name;
        String secret;
        int relX;
        int relY;
        int width;
        FriendSecretItem(String n, String s, int rx, int ry, int w) {
            this.name = n; this.secret = s; this.relX = rx; this.relY = ry; this.width = w;
        }
    }

    /**
     * Relative position of one real widget; the layout sets it and the per-frame repositioning and
     * collision checks only read it.
     */
    private static class WidgetPos {
        int relX; int relY;
        WidgetPos(int x, int y) { this.relX = x; this.relY = y; }
    }

    // Simple vertical band record for collision avoidance
    private static class Band {
        final int top; // inclusive content-space Y
        final int bottom; // exclusive content-space Y
        Band(int t, int b) { this.top = t; this.bottom = b; }
    }
}
