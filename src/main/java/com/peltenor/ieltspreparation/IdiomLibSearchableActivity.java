/*
 * Subclasses SearchableBaseActivity without adding or overriding any member.
 */
package com.peltenor.ieltspreparation;

import com.welvotor.englishidiom.SearchableBaseActivity;

public class IdiomLibSearchableActivity extends SearchableBaseActivity {
}
