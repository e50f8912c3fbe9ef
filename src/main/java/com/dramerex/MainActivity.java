/*
 * Empty activity that takes all its behaviour from AppCompatActivity; the test checks that
 * UPIPayment's back press starts it.
 */
package com.dramerex;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
