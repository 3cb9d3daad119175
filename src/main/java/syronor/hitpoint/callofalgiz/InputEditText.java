/*
 * Small text-entry screen. It takes starting text from the GETSTRING extra, shows a Japanese or
 * European layout and hint chosen by the static languageMode, and sends the edited text back under
 * the same extra. Saving goes through InputConfirmListener. onDestroy also sets a RESULT_OK result
 * with the current text. Navigation and edit keys are returned unhandled from both key callbacks.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

public class InputEditText extends Activity{
    private String initialText;
    EditText editText;
    private Button saveButton;

    
    //言語
    public static int languageMode = 0;
    
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Intent intent = this.getIntent();
        // This is null if the caller sent no GETSTRING extra.
        initialText = intent.getStringExtra("GETSTRING");       
        
        if (languageMode == 0){
        	//日本語モード
        	setContentView(R.layout.inputedit);
        }else{
        	//EUROPEモード
        	setContentView(R.layout.inputedit_e);        	
        }
        // Both views must exist in whichever layout was chosen, because they are used right away
        // without null checks.
        editText = this.findViewById(R.id.edittext1);
        saveButton = this.findViewById(R.id.button01_id);
        
        editText.setText(initialText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        
        // The hint follows the same languageMode choice as the layout.
        if (languageMode == 0){
        	//日本語モード
        	editText.setHint("最大5文字");
        }else{
        	//EUROPEモード
        	editText.setHint("up to 5 letters");        	
        }
        
        saveButton.setOnClickListener(new InputConfirmListener(this));
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The listed keys return false without calling super, so the activity's default handling,
    	// such as back closing the screen, is skipped. The focused view receives key events before
    	// the activity does.
    	switch (keyCode) {    
    	case KeyEvent.KEYCODE_BACK:  
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_ENTER:
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    	case KeyEvent.KEYCODE_DEL:
    		return false;
    	default:
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch (keyCode) {    
    	case KeyEvent.KEYCODE_BACK:
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_ENTER:
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    	case KeyEvent.KEYCODE_DEL:
    		return false;
    	default:
    		return super.onKeyUp(keyCode, event);
    	}
    }
    
    //アクティビティ終了時に呼び出される
    @Override
    public void onDestroy() {
        // Builds the same GETSTRING result as the save button, so a result with the current text
        // is also set when the screen is destroyed another way.
        Intent intent = new Intent();
        intent.putExtra("GETSTRING", editText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        super.onDestroy();
        finish();
    }

    /**
     * The remaining lifecycle overrides only defer to the superclass.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
