package br.com.cylavo.promoter;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of PagerActivityHelper. Nothing in the tree starts it.
 */
public class PagerActivity extends AppCompatActivity {
}
