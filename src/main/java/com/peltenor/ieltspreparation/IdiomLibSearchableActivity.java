package com.peltenor.ieltspreparation;

import l4.SearchableBaseActivity;

public class IdiomLibSearchableActivity extends SearchableBaseActivity {
}
