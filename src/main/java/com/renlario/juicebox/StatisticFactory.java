/*
 * Maps a statistics placeholder key to a TextResolver. Eight fixed charging keys each get a
 * resolver that asks the ChargeStateProvider for the current BoxStatus on every resolve call and
 * returns one of its formatted texts. Other keys starting with stats get the supplied default
 * resolver, and all remaining keys get null, which callers must handle.
 */
package com.renlario.juicebox;

import android.content.Context;

import com.renlario.juicebox.StatisticsPage.TextResolver;
import com.renlario.juicebox.model.BoxStatus;

/**
 * Factory for creating statistic resolvers 
 */
public class StatisticFactory {

	/**
	 * Resolves a statistics placeholder key based on 
	 * current charging state
	 */
	protected TextResolver createStatistic(final Context context, String key, 
			final ChargeStateProvider currentChargeStateProvider,
			final TextResolver defaultValueResolver){
		
		
		
		TextResolver resolver;
		// A switch on a String throws NullPointerException for a null key, so key must be
		// non-null.
		switch(key){
			case "charging.state":
				resolver = new TextResolver() {
					@Override
					public CharSequence resolve(String keyOfValueToResolve) {
						// The state is fetched at resolve time, not at creation, so the text
						// follows the latest status; the key argument is ignored.
						return currentChargeStateProvider.getState().getStateText();
					}  
				};
				break;
			case "charging.current":
				resolver = new TextResolver() {
					@Override
					public CharSequence resolve(String keyOfValueToResolve) {
						return currentChargeStateProvider.getState().getCurrentText();
					}
				};
				break;
			case "charging.voltage":
				resolver = new TextResolver() {
					@Override
					public CharSequence resolve(String keyOfValueToResolve) {
						return currentChargeStateProvider.getState().getVoltageText();
					}
				};
				break;
	        case "charging.power":
		        resolver = new TextResolver() {
			        @Override
			        public CharSequence resolve(String keyOfValueToResolve) {
				        return currentChargeStateProvider.getState().getPowerText();
			        }
		        };
		        break;
	        case "charging.energy":
		        resolver = new TextResolver() {
			        @Override
			        public CharSequence resolve(String keyOfValueToResolve) {
				        
				        return currentChargeStateProvider.getState().getEnergyText();
			        }
		        };
		        break;
	        case "charging.co2":
		        resolver = new TextResolver() {
			        @Override
			        public CharSequence resolve(String keyOfValueToResolve) {
				        return currentChargeStateProvider.getState().getSavingsText();
			        }
		        };
		        break;
			case "charging.temperature":
				resolver = new TextResolver() {
					@Override
					public CharSequence resolve(String keyOfValueToResolve) {
						// Temperature formatting needs the context, which is why it is captured as
						// a final parameter.
						return  currentChargeStateProvider.getState().getTemperatureText(context);
					}
				};
				break;
			case "charging.frequency":
				resolver = new TextResolver() {
					@Override
					public CharSequence resolve(String keyOfValueToResolve) {
						return currentChargeStateProvider.getState().getFrequencyText();
					}
				};
				break;
			default:
				// For example stats.total returns the very same default resolver instance, while
				// an unknown charging key such as charging.other returns null.
				if(key.startsWith("stats")){
					resolver = defaultValueResolver;
				}else{
					resolver = null;
				}
		}
		return resolver;
	}

	/**
	 * Provides the current charging state
	 */
	public static interface ChargeStateProvider {
		/**
		 * Called on every resolve; each resolver dereferences the result directly, so it must not
		 * be null whenever resolve runs.
		 */
		BoxStatus getState();
	}
}
