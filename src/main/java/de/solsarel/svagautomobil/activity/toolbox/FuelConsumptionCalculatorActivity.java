/*
 * Works out average fuel use and fuel cost per 100 km from three input fields and refreshes both
 * results while the user types. onStart attaches one shared TextChangeListener and a key listener
 * to all three fields, plus a DecimalTextWatcher per field that turns dots into commas; flags keep
 * repeated onStart calls from attaching these twice. Both calculation triggers wait while any
 * field holds only a comma, then call calculateConsumption, which reads all three fields again,
 * parses them with dots and prints the results in German number format. The tips button opens
 * FuelTipsActivity.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Berechnet den Verbrauch von Diesel oder Benzin und die Spritkosten pro 100 km.
 */
public class FuelConsumptionCalculatorActivity extends BaseActivity {
	
	/** Gefahrene Kilometer. */
	protected double mileage;
	
	/** Anzahl getankter Liter. */
	protected double numOfLiters;
	
	/** Liter Preis. */
	protected double literCost;
	
	/** Errechneter Durchschnittsverbrauch pro 100 km. */
	protected double averageResult;
	
	/** Errechnete Spritkosten pro 100 km. */
	protected double costPerKm; 
	
	/** Textfeld mit der Anzeige des errechneten Ergebnisses */
	private TextView resultAverage;
	/**
	 * Shows the fuel cost per 100 km after its label, or the label alone while an input is
	 * missing.
	 */
	private TextView resultPerKm;
	
	/** Eingabefeld */
	private EditText mileageInput;
	private EditText litersInput;
	private EditText literCostInput;
	
	/**
	 * Opens FuelTipsActivity.
	 */
	private Button fuelTipps;

    /**
     * onStart runs again after every onStop, and addTextChangedListener appends rather than
     * replaces, so these flags keep each listener from being attached more than once per activity
     * instance.
     */
    private boolean isTextChangedListenerRegistred = false;
    private boolean isDecimalTextWatcherListenerRegistred = false;
    private boolean isOnKeyListenerRegistred = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fuel_consumption_calculator_page);
		
		setCustomTitleBar();
		
		mileageInput = (EditText) findViewById(R.id.mileageInput);
		litersInput = (EditText) findViewById(R.id.litersInput);
		literCostInput = (EditText) findViewById(R.id.costPerLiterInput);
		resultAverage = (TextView) findViewById(R.id.average_consumption);
		resultPerKm = (TextView) findViewById(R.id.cost_per_km);
		fuelTipps = (Button) findViewById(R.id.fuelTipsCalcBtn);
	}

	@Override
	protected void onStart() {
		super.onStart();

        if (!isTextChangedListenerRegistred) {
            TextChangeListener tcl = new TextChangeListener();
            mileageInput.addTextChangedListener(tcl);
            litersInput.addTextChangedListener(tcl);
            literCostInput.addTextChangedListener(tcl);
            isTextChangedListenerRegistred = true;
        }

		// Returning false leaves the key event unconsumed, so the field still receives the typed
		// character.
		View.OnKeyListener keyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// A lone comma would become "." and make Double.parseDouble throw, so calculation
				// waits for more input.
				if(hasNoLoneComma()){
					calculateConsumption();
				}
				return false;
			}
		};

        if (!isOnKeyListenerRegistred) {
            mileageInput.setOnKeyListener(keyListener);
            litersInput.setOnKeyListener(keyListener);
            literCostInput.setOnKeyListener(keyListener);
            isOnKeyListenerRegistred = true;
        }

		// setOnClickListener replaces any earlier listener, so this needs no guard flag.
		fuelTipps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fuelTipsIntent = new Intent(v.getContext(), FuelTipsActivity.class);
	            startActivity(fuelTipsIntent);
			}
		});

        if (!isDecimalTextWatcherListenerRegistred) {
            mileageInput.addTextChangedListener(new DecimalTextWatcher(mileageInput));
            litersInput.addTextChangedListener(new DecimalTextWatcher(litersInput));
            literCostInput.addTextChangedListener(new DecimalTextWatcher(literCostInput));
            isDecimalTextWatcherListenerRegistred = true;
        }
	}
	
	/**
	 * Berechnet den Verbrauch.
	 */
	private void calculateConsumption() {
		String mileageSt, litersSt, literCostSt;
		
		// Double.parseDouble accepts only a dot as decimal separator, so German-style commas are
		// swapped first; the replacement "\\." yields a plain dot.
		mileageSt = mileageInput.getText().toString().replaceAll(",", "\\.");
		litersSt = litersInput.getText().toString().replaceAll(",", "\\.");
		literCostSt = literCostInput.getText().toString().replaceAll(",", "\\.");
		
		// Prints a comma as decimal separator and at most two fraction digits, e.g. 6.6666 shows
		// as 6,67.
		NumberFormat f = NumberFormat.getInstance(Locale.GERMANY);
		f.setMaximumFractionDigits(2);
		
		// An empty field counts as 0, which suppresses the results that depend on it below.
		if(!"".equals(mileageSt))
			mileage = Double.parseDouble(mileageSt);
		else
			mileage = 0;
		
		if(!"".equals(litersSt))
			numOfLiters = Double.parseDouble(litersSt);
		else
			numOfLiters = 0;
		
		if(!"".equals(literCostSt))
			literCost = Double.parseDouble(literCostSt);
		else
			literCost = 0;	
		
		// Both values must be non-zero, which rules out dividing by zero; otherwise only the label
		// is shown, clearing any earlier number.
		if(mileage != 0 && numOfLiters != 0){
			// Litres per 100 km: 35 l over 500 km gives 35*100/500 = 7.0, printed as "7".
			averageResult = ((numOfLiters * 100)/mileage);
			resultAverage.setText(getString(R.string.average_consumption_output) + "  " + f.format(averageResult));
		}else
			resultAverage.setText(getString(R.string.average_consumption_output));
		
		if(mileage != 0 && literCost != 0 && numOfLiters != 0){
			// Cost per 100 km: 35 l at 1.80 over 500 km gives 35*1.8*100/500 = 12.6, printed as
			// "12,6".
			costPerKm = (((numOfLiters*literCost) * 100)/mileage);
			resultPerKm.setText(getString(R.string.cost_per_km_output) + "  " + f.format(costPerKm));
		}else
			resultPerKm.setText(getString(R.string.cost_per_km_output));
	}
	
	/**
	 * True when the text, with commas turned into dots, parses as a double; any exception counts
	 * as false.
	 */
	private boolean isFloatValue(String value) {
        boolean flag = false;
        try {
            Double.parseDouble(value.replaceAll(",", "\\."));
            flag = true;
        } catch (Exception ignored) {}
        return flag;
    }
	
	/**
	 * True unless one of the three fields, trimmed, is exactly a single comma.
	 */
	private boolean hasNoLoneComma() {
        return !(mileageInput.getText().toString().trim().equals(",") || litersInput.getText().toString().trim().equals(",") || literCostInput.getText().toString().trim().equals(","));
    }
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.fuel_consumption_title);
	}
	
	/**
	 * Keeps one field's decimal separator a comma: dots are rewritten as commas, and once a comma
	 * exists a further one typed at the end is dropped. isCommaPresented remembers whether the
	 * previous text already held a comma.
	 */
	private class DecimalTextWatcher implements TextWatcher{
		private final EditText input;
		private boolean isCommaPresented = false;
		
		public DecimalTextWatcher(EditText editText) {
			input = editText;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String value = input.getText().toString().replace('.', ',');
			
			if(value.contains(",") || value.contains("\\.")){
				// First separator: the text is rewritten so a typed dot becomes a comma, e.g.
				// "1.5" becomes "1,5".
				if(!isCommaPresented){
					isCommaPresented = true;
					
					// The watcher removes itself while rewriting, since setText and append would
					// call afterTextChanged again and recurse; the shared TextChangeListener still
					// fires and recalculates from the rewritten text. append leaves the cursor at
					// the end.
					input.removeTextChangedListener(this);
					input.setText("");
					input.append(value);
					input.addTextChangedListener(this);
				}else{
					// A comma already existed, so a separator just typed at the end is dropped:
					// "1,5" plus "," or "." becomes "1,5"; other edits are written back unchanged.
					input.removeTextChangedListener(this);
					input.setText("");
					
					// Ein weiteres Komma am Ende wird wieder entfernt
					String strLastChar = String.valueOf(value.charAt(value.length() - 1));
					if(",".equals(strLastChar)){
						value = value.substring(0, value.length() - 1);
					}
					
					input.append(value);
					input.addTextChangedListener(this);
				}
			}else
				isCommaPresented = false;	
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) { }
	}
	
	// Zahlenrechner
    class TextChangeListener implements TextWatcher{

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * One instance serves all three fields, so an edit in any of them recalculates from all
         * three.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString().replace("\\.", ",");

            // An emptied field counts as 0, so its last result goes; a lone comma elsewhere waits.
            if(hasNoLoneComma() && (isFloatValue(input) || input.isEmpty())){
                calculateConsumption();
            }
        }
    }
}
