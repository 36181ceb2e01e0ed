/*
 * Runs the in-game screen of a 4 by 4 tile board game. It builds a GameEngine from the state the
 * midlet holds, turns key events into slide requests or dialogs, and acts on dialog choices and
 * the results of bonus orders. handleKey and handleCommand share dialog, pendingAction,
 * bonusOffered and continuePending. A dialog choice sets pendingAction and starts an order through
 * the midlet, and onDialogResult applies the bonus that pendingAction names. saveState copies
 * board, score and high-score data back to the midlet. persist asks the midlet to write its record
 * store after each key event and each dialog result. release persists once more and then nulls the
 * board, its images and the midlet link.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import pl.calmetix.dwojki.DwojkiGame;

public final class GameScreen2 extends GameScreen {

    /**
     * Midlet that holds the saved game values, the fonts, the record store and the order dialog.
     * It is set in the constructor and cleared by release.
     */
    public DwojkiGame midlet;

    /**
     * Board that holds and draws the tiles. It is created in the constructor as a GameEngine and
     * nulled by release.
     */
    public GameBoard game;

    /**
     * Which order is outstanding: 0, 1 and 2 are the 12, 4 and 1 sorting packs, 3 is continuing a
     * full board, and -1 is none. onDialogResult reads it and then resets it to -1.
     */
    private int pendingAction;

    /**
     * Dialog being shown or queued; handleCommand switches on its kind. Kinds built here are 0
     * pause, 1 sorting packs, 2 board full, 4 new-game confirm, 6 bonus info and 7 best results.
     */
    public Dialog dialog;

    /**
     * True when sorting was opened from the pause menu; while it is set, a granted pack skips
     * requestRedraw. Fire during play clears it, and so does every granted pack.
     */
    private boolean bonusOffered;

    /**
     * While this is true and the game is won, a direction key shows the board-full dialog instead
     * of sliding.
     */
    public boolean continuePending;

    /**
     * Set when the player ends a full board before hintShown is set, so the name prompt runs at
     * the end of handleCommand instead of saving the score at once.
     */
    private boolean gameOverQueued;

    public GameScreen2(DwojkiGame dwojkiGame)
    {
        // The screen is 240 by 320 pixels, and the board below is given the same view size.
        super(dwojkiGame.view, 240, 320);
        // -1 means no order is outstanding until a dialog choice sets one.
        pendingAction = -1;
        midlet = dwojkiGame;
        // This screen is passed twice: as the clock owner and as the board's screen. The three
        // fonts go in as introBanner, smallFont and titleFont, in that order.
        game = new GameEngine(this, this, midlet.finished, midlet.started, midlet.scoreCount, midlet.moveCount, midlet.boardCells, midlet.resumed, midlet.bonusCount, midlet.bonusProgress, midlet.bestMode, midlet.gameState, midlet.movesSinceBest, midlet.bestScore, midlet.playerName, midlet.highScores, midlet.highScoreNames, midlet.hintShown, midlet.currentValue, midlet.inputUnlocked, midlet.introBanner, midlet.smallFont, midlet.titleFont);
        // Board layout: 4 cells per row with 3 gaps between them
        game.viewWidth = 240;
        game.viewHeight = 320;
        game.cellSize = game.tileWidth;
        game.cellGap = 5;
        // For example, with a tileWidth of 50 the board is 4 × 50 + 3 × 5 = 215 pixels wide.
        game.boardSize = 4 * game.cellSize + 3 * game.cellGap;
        game.boardX = 23;
        game.boardY = 73;
        game.pauseButtonWidth = game.pauseButton.getWidth();
        game.pauseButtonHeight = game.pauseButton.getHeight();
        game.pauseButtonPosition = new PixelPoint(284.0F, 23.0F);

    }

    /**
     * Acts only on event 0 and switches on keyCode, then on game.state. State 1 runs the intro,
     * state 2 is play and state 3 reacts to fire. In every case it persists afterwards and returns
     * false.
     */
    public final boolean handleKey(int event, int keyCode) {
        if (event == 0) {
        switch (keyCode) {
            // -7 does nothing in any state.
            case -7:
                break;
            // -6 opens the pause menu, but only during play.
            case -6:
                switch (game.state) {
                    case 2:
                        showPauseMenu();
                        break;
                }
                break;
            case -5:
                switch (game.state) {
                    case 2:
                        bonusOffered = false;
                        // The sorting packs are offered when the progress bar is hidden or
                        // hasBonus reports false. Otherwise fire only redraws and unlocks input.
                        if (!game.progressBar.shown || !game.progressBar.hasBonus()) {
                            showSortOptions();
                            continuePending = false;
                            break;
                        } else {
                            game.requestRedraw();
                            continuePending = false;
                            game.inputLocked = false;
                            break;
                        }
                    case 3:
                        // State 3 sets animating in every case; the redraw before it is skipped
                        // when bestMode is on.
                        if (!game.bestMode) {
                            game.requestRedraw();
                        }
                        game.animating = true;
                        break;
                }
                break;
            case -4:
                switch (game.state) {
                    case 1:
                        // The intro advances only on the key its current step expects: right at
                        // step 1, down at step 3 and left at step 5. Any other key vibrates, and
                        // up always vibrates in state 1.
                        if (game.introScreen.step == 1) {
                            game.introScreen.animating = true;
                            game.introScreen.showBrick = false;
                        } else {
                            vibrate();
                        }
                        break;
                    case 2:
                        // On a won game with continuePending set, the key shows the board-full
                        // dialog instead of moving.
                        if (!continuePending || !game.gameWon) {
                            // Start the slide, then immediately mark it as released
                            if (!game.inputLocked && !game.slidingRight && !game.slidingLeft) {
                                game.slidingRight = true;
                                // Press and release codes come in pairs: left 1/2, right 3/4, up
                                // 5/6, down 7/8. Each change to pendingAction also replaces
                                // redrawToken with a new object. A new slide is refused while
                                // input is locked or another slide on the same axis is set.
                                game.pendingAction = 3;
                                game.redrawToken = new Object();
                            }
                            // When the block above was skipped but slidingRight is still set, this
                            // block alone runs and ends that slide with action 4.
                            if (game.slidingRight) {
                                game.slidingRight = false;
                                game.pendingAction = 4;
                                game.redrawToken = new Object();
                            }
                            break;
                        } else {
                            showBoardFullDialog();
                            continuePending = false;
                            break;

                        }
                }
                break;
            case -3:
                switch (game.state) {
                    case 1:
                        if (game.introScreen.step == 5) {
                            game.introScreen.animating = true;
                            game.introScreen.spawnPending = true;
                            game.introScreen.showBrick = false;
                        } else {
                            vibrate();
                        }
                        break;
                    case 2:
                        if (!continuePending || !game.gameWon) {
                            if (!game.inputLocked && !game.slidingLeft && !game.slidingRight) {
                                game.slidingLeft = true;
                                game.pendingAction = 1;
                                game.redrawToken = new Object();
                            }
                            if (game.slidingLeft) {
                                game.slidingLeft = false;
                                game.pendingAction = 2;
                                game.redrawToken = new Object();
                            }
                            break;
                        } else {
                            showBoardFullDialog();
                            continuePending = false;
                            break;
                        }
                }
                break;
            case -2:
                switch (game.state) {
                    case 1:
                        if (game.introScreen.step == 3) {
                            game.introScreen.animating = true;
                            game.introScreen.spawnPending = true;
                            game.introScreen.showBrick = false;
                        } else {
                            vibrate();
                        }
                        break;
                    case 2:
                        if (!continuePending || !game.gameWon) {
                            if (!game.inputLocked && !game.slidingUp && !game.slidingDown) {
                                game.slidingDown = true;
                                game.pendingAction = 7;
                                game.redrawToken = new Object();
                            }
                            if (game.slidingDown) {
                                game.slidingDown = false;
                                game.pendingAction = 8;
                                game.redrawToken = new Object();
                            }
                            break;
                        } else {
                            showBoardFullDialog();
                            continuePending = false;
                            break;
                        }
                }
                break;
            case -1:
                switch (game.state) {
                    case 1:
                        vibrate();
                        break;
                    case 2:
                        if (!continuePending || !game.gameWon) {
                            if (!game.inputLocked && !game.slidingDown && !game.slidingUp) {
                                game.slidingUp = true;
                                game.pendingAction = 5;
                                game.redrawToken = new Object();
                            }
                            if (game.slidingUp) {
                                game.slidingUp = false;
                                game.pendingAction = 6;
                                game.redrawToken = new Object();
                            }
                            break;
                        } else {
                            showBoardFullDialog();
                            continuePending = false;
                            break;
                        }
                }
                break;

            default:
                break;
        }
        }

        // Runs for every call, whatever the event, so the record is written after each key.
        persist();
        return false;
    }

    /**
     * Any exception from drawing is caught, and true is returned either way.
     */
    public final boolean paint() {
        try {
            try {
                game.paint(graphics);
            } catch (Exception exception) {
                return true;
            }
            return true;
        }
        catch (Exception _ex) {
            return true;
        }
    }

    /**
     * Starts an order for the 12-use sorting pack. It passes the midlet a wait message, a number
     * worked out from ContentSmsMidlet.keyOffset and keyDivisor, an order text ending in
     * partnerPrefix, and a retry question. Callers set pendingAction to 0 first so that
     * onDialogResult grants 12 uses.
     */
    private void showSortPack12() {
        midlet.showOrderDialog("I order bonus sorting . Please, a moment of patience ...",
        Integer.toString((730566777 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
        (new StringBuffer("J2ME#GRA2048#SORT#12")).append(midlet.partnerPrefix).toString(),
        "Try again sorting order bonus ?");
    }

    /**
     * Same as the 12 pack, with its own number and order text. Callers set pendingAction to 1
     * first, so 4 uses are granted.
     */
    private void showSortPack04() {
        midlet.showOrderDialog("I order bonus sorting . Please, a moment of patience ...",
            Integer.toString((729568277 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
    (new StringBuffer("J2ME#GRA2048#SORT#04")).append(midlet.partnerPrefix).toString(),
    "Try again sorting order bonus ?");

    }

    /**
     * Same again for the single-use pack; callers set pendingAction to 2 first.
     */
    private void showSortPack01()
    {
        midlet.showOrderDialog("I order bonus sorting . Please, a moment of patience ...",
        Integer.toString((729168877 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
        (new StringBuffer("J2ME#GRA2048#SORT#01")).append(midlet.partnerPrefix).toString(),
        "Try again sorting order bonus ?");

    }
    /**
     * When validate is true, it applies the order named by pendingAction. For actions 0, 1 and 2
     * it shows the progress bar, adds 12, 4 or 1 uses, resets progress to 0 and returns to state
     * 2. For action 3 it queues board action 10, stores findMaxCell's result in lastPosition and
     * resumes play. persist and the reset to -1 run whether or not validate is true, so a refused
     * order is simply dropped.
     */
    public final void onDialogResult(boolean validate)
    {
        if(validate){
            switch(pendingAction){
                case 0:{
                    game.progressBar.shown = true;
                    game.inputLocked = false;
                    game.progressBar.addBonus(12);
                    game.progressBar.progress = 0.0F;
                    // The redraw is skipped when the order started from the pause menu.
                    if(!bonusOffered)
                        game.requestRedraw();
                    bonusOffered = false;
                    game.setState(2);
                break;
                }
                case 1:{
                    game.progressBar.shown = true;
                    game.inputLocked = false;
                    game.progressBar.addBonus(4);
                    game.progressBar.progress = 0.0F;
                    if(!bonusOffered)
                        game.requestRedraw();
                    bonusOffered = false;
                    game.setState(2);
                    break;
                }
                case 2:{
                    game.progressBar.shown = true;
                    game.inputLocked = false;
                    game.progressBar.addBonus(1);
                    game.progressBar.progress = 0.0F;
                    if(!bonusOffered)
                        game.requestRedraw();
                    bonusOffered = false;
                    game.setState(2);
                    break;
                }
                case 3:
                    game.pendingAction = 10;
                    game.redrawToken = new Object();
                    game.lastPosition = game.findMaxCell();
                    game.inputLocked = false;
                    game.setState(2);
                break;
                default:
                    break;
            }
        }
        persist();
        pendingAction = -1;
    }
    /**
     * Kind 2: index 0 orders a continue, and any other index ends the game.
     */
    private void showBoardFullDialog() {
        dialog = Dialog.createWithKind(view, 2, "The entire board is full !", new String[] {
            "Continue", "End of the game"
        });
        view.setEffect(dialog);
    }

    /**
     * Kind 1: indexes 0 to 2 order the 12, 4 and 1 packs, and any other index closes the dialog.
     */
    private void showSortOptions() {
        dialog = Dialog.createWithKind(view, 1, "Sorting order bonus ?  Select the proper option for you .", new String[] {
            "pakiet 12", "pakiet 4", "pakiet 1", "Do not order"
        });
        view.setEffect(dialog);
    }

    /**
     * Kind 0: the option order matches cases 0 to 4 of the kind 0 branch in handleCommand.
     */
    private void showPauseMenu() {
        dialog = Dialog.createWithKind(view, 0, "Pause", new String[] {
            "Order bonus", "From the new", "Main Menu", "Statistics", "Back"
        });
        view.setEffect(dialog);
    }


    /**
     * Saves the current state into the midlet before opening. The dialog is set as the view's
     * pendingEffect rather than shown at once, and the kind 6 branch of handleCommand handles the
     * answer.
     */
    public final void showBonusSorting()
    {
        MessageScreen messageScreen = new MessageScreen(view, screenWidth, screenHeight, "Sorts the elements on the board !  You get extra points ! The bonus can be regenerated !  By ordering now you will get a 12 pack just as much to use this super bonus!", midlet.titleFont, "BONUS SORTING");
        midlet.gameState = game.state;
        dialog = Dialog.create(view, 6, messageScreen.preferredWidth, -1, new GameScreen[] {
            messageScreen
        }, new String[] {
            "pakiet 12", "pakiet 4", "pakiet 1", "Continue"
        }, 0);
        view.pendingEffect = dialog;
    }

    /**
     * asPendingEffect chooses between queuing the dialog and showing it now; the pause menu's
     * Statistics option passes false.
     */
    public final void showBestResults(boolean asPendingEffect)
    {
        HighScoreScreen leadersScreen = new HighScoreScreen(view, screenWidth, screenHeight, game, "BEST RESULTS :", false);
        dialog = Dialog.create(view, 7, leadersScreen.preferredWidth, -1, new GameScreen[] {
            leadersScreen
        }, new String[] {
        "Continue"
        }, 0);
    if(asPendingEffect)
        view.pendingEffect = dialog;
    else
        view.setEffect(dialog);
    }

    /**
     * Dispatches on the current dialog's kind and its selected index. keepDialog marks branches
     * that have already set or cleared the view's effect themselves. In every other branch, dialog
     * ends up as null, which clears the effect, or as a dialog that is shown. It can also end as
     * EMPTY_EFFECT while an order runs, which leaves the view's effect untouched and only clears
     * the field.
     */
    public final void handleCommand(Object source)
    {
        boolean keepDialog = false;
        switch(dialog.kind){
            case 0:{
                switch(dialog.getSelectedIndex()){
                    case 0:{
                        keepDialog = true;
                        bonusOffered = true;
                        showSortOptions();
                        break;
                    }
                    case 1:{
                        keepDialog = true;
                        dialog = Dialog.createWithKind(view, 4, "Are you sure you want to start new? You will Lose all achievements!", new String[] {"Yes", "No"});
                        view.setEffect(dialog);
            break;
        }
                    case 2:{
                        keepDialog = true;
                        // Main Menu clears the effect and hands control to the midlet's screen
                        // state 3.
                        view.setEffect(null);
                        midlet.setScreenState(3);
                        break;
                    }
                    case 3:{
                        keepDialog = true;
                        // Statistics switches to state 6 and shows the best results at once; their
                        // kind 7 answer returns to state 2.
                        game.setState(6);
                        showBestResults(false);
                        break;
                    }
                    case 4:
                        // Back simply closes the menu, since a null dialog clears the effect
                        // below.
                        dialog = null;
                        break;

                    default:
                        dialog = null;
                break;
                }
            break;
            }
            case 1:{
                switch(dialog.getSelectedIndex()){
                    case 0:{
                        pendingAction = 0;
                        showSortPack12();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    case 1:{
                        pendingAction = 1;
                        showSortPack04();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    case 2:{
                        pendingAction = 2;
                        showSortPack01();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    default:{
                        dialog = null;
                    }
                }
            break;
            }
            // Kind 3 works like kind 1, except that declining the packs also unlocks input.
            case 3:{
                switch(dialog.getSelectedIndex()){
                    case 0:{
                        pendingAction = 0;
                        showSortPack12();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    case 1:{
                        pendingAction = 1;
                        showSortPack04();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    case 2:{
                        pendingAction = 2;
                        showSortPack01();
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    }
                    default:{
                        game.inputLocked = false;
                        dialog = null;
                    }
                }
            break;
            }

            case 2:{
                if(dialog.getSelectedIndex() == 0) {
                    // Continuing clears the won flag and the lock before the order finishes. If
                    // the order is refused, onDialogResult does nothing for it.
                    pendingAction = 3;
                    midlet.showOrderDialog("I order bonus continuing . Please, a moment of patience ...",
                    Integer.toString((730566777 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
                    (new StringBuffer("J2ME#GRA2048#CONTINUE")).append(midlet.partnerPrefix).toString(),
                    "Retry continuing contract bonus ?");
                    dialog = GameView.EMPTY_EFFECT;
                    continuePending = false;
                    game.inputLocked = false;
                    game.gameWon = false;
                } else  {
                    // Ending the game sets insertMode and state 5. The high score is saved at once
                    // if hintShown is set; otherwise the name prompt is queued for the end of this
                    // method.
                    game.insertMode = true;
                    continuePending = false;
                    game.setState(5);
                    if(game.hintShown)
                    {
                        game.saveHighScore();
                    } else {
                        gameOverQueued = true;
                    }
                    dialog = null;
                }
            }
            break;

            case 4:{
                // Yes starts a new game; No returns to the pause menu.
                if(dialog.getSelectedIndex() == 0) {
                    game.newGame();
                    dialog = null;
                } else{
                    keepDialog = true;
                            showPauseMenu();
                }
            }
            break;
            case 5:{
                // Resumes play in state 2 with resumed set, redrawing first unless bestMode is on.
                if(!game.bestMode)
                    game.requestRedraw();
                game.resumed = true;
                game.inputLocked = false;
                game.setState(2);
                dialog = null;
                break;
            }

            case 7:{
                game.setState(2);
                game.inputLocked = false;
                dialog = null;
                break;
            }
            case 8:{
                game.setState(2);
                game.inputLocked = false;
                dialog = null;
                break;
            }
            case 9:{
                // Index 0 applies the stored name and starts a new game. Any other index opens the
                // name prompt again, prefilled with the current name or empty when there is none.
                if(dialog.getSelectedIndex() == 0){
                    applyPlayerName();
                    game.newGame();
                    dialog = null;
                } else{
                    keepDialog = true;
                    promptPlayerName(game.playerName != null ? game.playerName : "");
                }
            }
            break;
            case 6:{
            // Whatever is chosen, play returns to state 2 with bestMode on and input unlocked, and
            // the pack choices also start their order.
            game.setState(2);
                game.bestMode = true;
            switch(dialog.getSelectedIndex()){
                case 0:{
                    pendingAction = 0;
                    showSortPack12();
                    dialog = GameView.EMPTY_EFFECT;
                    break;
                }
                case 1:{
                    pendingAction = 1;
                    showSortPack04();
                    dialog = GameView.EMPTY_EFFECT;
                    break;
                }
                case 2:{
                    pendingAction = 2;
                    showSortPack01();
                    dialog = GameView.EMPTY_EFFECT;
                    break;
                }
            default:{
                    game.inputLocked = false;
                    dialog = null;
                }
            }
            game.inputLocked = false;
            break;
            }
            default:
                dialog = null;
            break;
    }
    if(!keepDialog)
    {
        if(dialog == GameView.EMPTY_EFFECT)
        {
            dialog = null;
        } else {
            view.setEffect(dialog);
        }
    }
    // A queued game over runs only once: hintShown is set before the name prompt. The prompt
    // appears only when no player name is stored yet.
    if(gameOverQueued && !game.hintShown)
{
    gameOverQueued = false;
    game.hintShown = true;
    if(game.playerName == null)
        promptPlayerName("");
    game.setState(5);
}
}


    public final void saveState()
{
    midlet.finished = game.restored;
    midlet.started = game.recordBest;
    midlet.scoreCount = game.scoreCount;
    midlet.bestScore = game.bestScore;
    midlet.moveCount = game.moveCount;
    midlet.resumed = game.resumed;
    midlet.bonusCount = game.progressBar.count;
    midlet.bonusProgress = (int)game.progressBar.progress;
    midlet.bestMode = game.bestMode;
    midlet.gameState = game.state;
    midlet.hintShown     = game.hintShown;
    midlet.movesSinceBest = game.movesSinceBest;
    midlet.pendingNewGame             = game.insertMode;
    midlet.currentValue = game.currentValue;
    midlet.inputUnlocked = !game.inputLocked;
    // One loop fills five high-score slots and, for i from 0 to 3, the four rows of the board.
    // When i is 4, only the last score and name are copied.
    int i = 0;
 for(; i < 5; i++)
    {
        midlet.highScores[i] = game.highScores[i];
        midlet.highScoreNames[i] = game.highScoreNames[i];
        if(i < 4)
        {
            for(int j = 0; j < 4; j++)
            {
                midlet.boardCells[i][j] = game.grid[i][j];
            }

        }
    }
}

/**
 * Vibrates for 100 ms; the intro uses it when a key is not the one it expects.
 */
public final void vibrate()
{
    view.display.vibrate(100);
}

/**
 * Opens the name text box, prefilled with string; onCommand applies the entered text when the OK
 * command arrives.
 */
private void promptPlayerName(String string)
{
    view.showTextBox("Enter your first name!", string, 8, 0, false, Dialog.okOptions[0], "");
}

private void applyPlayerName()
{
    // Takes the name and best score the midlet holds, saves the high score, then writes all game
    // state back to the midlet.
    game.playerName = midlet.playerName;
    game.bestScore = midlet.bestScore;
    game.saveHighScore();
    saveState();
}

/**
 * Asks the midlet to write the record named DWOJKIRS. Any exception is caught and ignored, so a
 * failed write does not end key or dialog handling.
 */
private void persist()
{
    try {
        midlet.writeRecord("DWOJKIRS");
    }catch(Exception exception) {
    }
}

public final void onCommand(Command command)
{
    // Only the OK command applies the entered name. redrawToken is renewed for every command.
    if(command.equals(view.okCommand))
    {
        // The name goes into the midlet first because applyPlayerName reads it from there.
        String name = view.textBox.getString();
        midlet.playerName = name;
        applyPlayerName();
        view.show();
    }
    redrawToken = new Object();
}

/**
 * Persists first, while game and midlet are still set. It then nulls the images, fonts, animation
 * lists, arrays and tokens the board holds, and finally drops game, dialog and midlet.
 */
public final void release()
{
    persist();
    game.pauseButton = null;
    game.tile2 = null;
    game.tile4 = null;
    game.tile8 = null;
    game.tile16 = null;
    game.tile32 = null;
    game.tile64 = null;
    game.tile128 = null;
    game.tile256 = null;
    game.tile512 = null;
    game.tile1024 = null;
    game.tile2048 = null;
    game.tile4096 = null;
    game.tile8192 = null;
    game.tile16384 = null;
    game.tile32768 = null;
    game.tileDefault = null;
    LegendBar scoreBar = game.scoreBar;
    // Each ball's images are cleared before the ball list is emptied and dropped.
    for(int i = 0; i < scoreBar.balls.size(); i++)
    {
        LegendBall scoreBall = (LegendBall)scoreBar.balls.elementAt(i);
        scoreBall.ballImage = null;
        scoreBall.frameImage = null;
        scoreBall.starImage = null;
    }

    scoreBar.balls.removeAllElements();
    scoreBar.ballImages.removeAllElements();
    scoreBar.ballImages = null;
    scoreBar.background = null;
    game.scoreBar.balls = null;
    game.scoreBar = null;
    BonusState progressBar = game.progressBar;
    // The progress bar's sprite is cleared and its flags are set before the board lets go of it.
    progressBar.sprite = null;
    progressBar.nearlyFull = false;
    progressBar.ready = true;
    progressBar.animating = true;
    game.progressBar = null;
    ScoreHud scorePanel = game.scorePanel;
    scorePanel.scoreText = null;
    scorePanel.movesText = null;
    scorePanel.scoreLabel = null;
    scorePanel.movesLabel = null;
    scorePanel.valueFont = null;
    scorePanel.labelFont = null;
    game.scorePanel = null;
    PositionedImage pauseButtonSprite = game.pauseButtonSprite;
    pauseButtonSprite.position = null;
    pauseButtonSprite.image = null;
    game.pauseButtonSprite = null;
    game.whiteTextLarge = null;
    game.whiteText = null;
    game.whiteTextSmall = null;
    game.background.background = null;
    game.background = null;
    game.moveAnimations = null;
    game.slideAnimations = null;
    game.grid = null;
    game.highScoreNames = null;
    game.highScores = null;
    game.tickLock = null;
    game.scratchObject = null;
    game.redrawToken = null;
    game.lastRedrawToken = null;
    game.lastPosition = null;
    game.scoreFont = null;
    game.pauseButtonPosition = null;
    game.playerName = null;
    game.continueCell = null;
    game.sortingCell = null;
    game = null;
    dialog = null;
    midlet = null;
}

}
