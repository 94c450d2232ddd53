package core;

import androidx.fragment.app.Fragment;

/**
 * A quiz shown in the idiom screen's content frame. The idiom screen only asks whether one is
 * showing; its test runs as IdiomLibTestActivity.
 */
public class QuizFragment extends Fragment {
}
