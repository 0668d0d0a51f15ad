/*
 * Flags for the services a kiosk offers, carried inside Kiosk and stored in its services column as
 * JSON text. fromJson and toJson build the same Gson setup as CoreData. The stored text therefore
 * uses snake_case keys such as transport_tickets and holds only @Expose fields. Each flag is a
 * Boolean and stays null when its key is absent.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class KioskServices {
		@Expose
		private Boolean transportTickets;
		@Expose
		private Boolean paymentServices;
		@Expose
		private Boolean coffee;
		@Expose
		private Boolean foodTakeAway;
		@Expose
		private Boolean hotDogs;
		@Expose
		private Boolean wifi;
		@Expose
		private Boolean press;
		@Expose
		private Boolean drinkSnacks;

		@Override
		public String toString() {
			return "KioskServices{" +
					"transportTickets=" + transportTickets +
					", paymentServices=" + paymentServices +
					", coffee=" + coffee +
					", foodTakeAway=" + foodTakeAway +
					", hotDogs=" + hotDogs +
					", wifi=" + wifi +
					", press=" + press +
					", drinkSnacks=" + drinkSnacks +
					'}';
		}

		/**
		*	@return
		* The transportTickets
		*/
		public Boolean getTransportTickets() {
			return transportTickets;
		}

		/**
		*	@return
		* The paymentServices
		*/
		public Boolean getPaymentServices() {
			return paymentServices;
		}

		/**
		*	@return
		* The coffee
		*/
		public Boolean getCoffee() {
			return coffee;
		}

		/**
		*	@return
		* The foodTakeAway
		*/
		public Boolean getFoodTakeAway() {
			return foodTakeAway;
		}

		/**
		*	@return
		* The hotDogs
		*/
		public Boolean getHotDogs() {
			return hotDogs;
		}

		/**
		*	@return
		* The wifi
		*/
		public Boolean getWifi() {
			return wifi;
		}

		/**
		*	@return
		* The press
		*/
		public Boolean getPress() {
			return press;
		}

		/**
		*	@return
		* The drinkSnacks
		*/
		public Boolean getDrinkSnacks() {
			return drinkSnacks;
		}

	/**
	 * Gson returns null for null or empty input, so a kiosk read from the table can hold null
	 * services.
	 */
	public static KioskServices fromJson(final String kioskServices) {
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation().create();
		KioskServices kioskServices_ = gson.fromJson(kioskServices, KioskServices.class);
		return kioskServices_;
	}

	/**
	 * Gson omits null fields by default, so unset flags stay null after a round trip; a null
	 * argument gives the text "null".
	 */
	public static String toJson(KioskServices kioskServices) {
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation().create();
		String str = gson.toJson(kioskServices);
		return str;
	}

}
