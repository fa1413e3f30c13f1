package com.renvifen.core.invite;

import com.renvifen.core.newGameMenu.NewGameMenuFragment;

/**
 * The invite screen's start-game tab: the new game menu.
 */
public class StartGameTabFragment extends NewGameMenuFragment {
}
