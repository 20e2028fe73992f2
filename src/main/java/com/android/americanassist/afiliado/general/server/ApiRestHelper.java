/*
 * Declares, as nested public interfaces of one holder class that has no fields or methods of its
 * own, the callback contracts through which requests, dialogs, list rows, pickers and the
 * navigation drawer report back to whoever started them. A caller passes an implementation, and
 * the code that finishes the work picks which method to invoke. Most contracts pair an onSuccess
 * that takes a typed response model with an onFailure that takes a message string. The interfaces
 * share no state and impose no call order; which method fires, how often and on what thread is
 * decided by the code holding the callback.
 */
package com.android.americanassist.afiliado.general.server;

import androidx.fragment.app.Fragment;

import com.android.americanassist.afiliado.assistance.account.AccountsResponse;
import com.android.americanassist.afiliado.assistance.plansgrid.model.PlansResponse;
import com.android.americanassist.afiliado.assistance.request.model.AddressOfTheHouseResponse;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ServicesResponse;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.beneficiary.detail.model.DetailBeneficiary;
import com.android.americanassist.afiliado.beneficiary.detail.model.Relationship;
import com.android.americanassist.afiliado.beneficiary.model.BeneficiariesResponse;
import com.android.americanassist.afiliado.beneficiary.model.BeneficiaryCoordinate;
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse;
import com.android.americanassist.afiliado.call.GetPhonesResponse;
import com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse;
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse;
import com.android.americanassist.afiliado.dialogs.model.Entity;
import com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse;
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse;
import com.android.americanassist.afiliado.history.model.AssistanceHistoryResponse;
import com.android.americanassist.afiliado.login.model.LoginOtherAppResponse;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.models.AssistanceDetailTracking;
import com.android.americanassist.afiliado.payment.internal.model.ShoppingListResponse;
import com.android.americanassist.afiliado.payment.plan.detail.model.ProgramDetailResponse;
import com.android.americanassist.afiliado.payment.plan.model.PaymentResponseDetail;
import com.android.americanassist.afiliado.payment.service.detailService.model.ServiceDetailResponse;
import com.android.americanassist.afiliado.payment.service.model.ServicePayResponse;
import com.android.americanassist.afiliado.perfil.model.PerfilDataResponse;
import com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse;
import com.android.americanassist.afiliado.questions.model.Question;
import com.android.americanassist.afiliado.questions.model.QuestionDiscardResponse;
import com.android.americanassist.afiliado.quiz.model.AnswersQuizResponse;
import com.android.americanassist.afiliado.quiz.model.GetQuestionsQuizResponse;
import com.android.americanassist.afiliado.register.model.PlaceholderTypeAccountResponse;
import com.android.americanassist.afiliado.register.model.RegisterResponse;
import com.android.americanassist.afiliado.register.model.ResponseOfTheRegistrationForm;
import com.android.americanassist.afiliado.register.model.ValidateCveResponse;
import com.android.americanassist.afiliado.register.model.ValidateDocumentResponse;
import com.android.americanassist.afiliado.schedules.model.ResponseValidateScheduleAssistance;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.CanceledAssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.TrackingMapResponse;
import com.android.americanassist.afiliado.tracking.model.TrackingResponse;
import com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse;
import com.android.americanassist.afiliado.vehicle.model.BrandsVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse;
import com.android.americanassist.afiliado.vehicle.model.GetInfoVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.GetVehiclesResponse;
import com.android.americanassist.afiliado.vehicle.model.ModelsVehicleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested interfaces are implicitly static, so implementers write ApiRestHelper.SomeCallback and
 * never need an instance of this class, which declares nothing else.
 */
public class ApiRestHelper {

    //Interface para detectar los cambios de centro de servicio
    public interface MarkerProviderCallback{
        /**
         * Called when the provider marker's move has ended, always with true; there is no separate
         * failure method.
         */
        void onSuccess(boolean finished);
    }

    //Interfaces para la pantalla de datos requeridos para registro
    public interface TypesDocumentsCallback {
        void onSuccess(TypesDocumentResponse typesDocumentResponse);
        void onFailure(String error);
    }

    //Interfaces para la pantalla de datos requeridos para registro
    public interface PerfilCallback {
        void onSuccess(PerfilDataResponse response);
        void onFailure(String error);
    }

    //Interfaces para la pantalla de registro
    public interface RegisterContract {
        void onSuccess(ResponseOfTheRegistrationForm responseOfTheRegistrationForm);
        /**
         * Besides the message, failure carries a boolean and a second string, so every
         * implementation must accept all three values even when it uses only the message.
         */
        void onFailure(String error, boolean fromService, String field);
    }

    public interface GetBrandsVehicleCallback {
        void onSuccess(BrandsVehicleResponse response);
        void onFailure(String error);
    }

    public interface GetModelsVehicleCallback {
        void onSuccess(ModelsVehicleResponse response);
        void onFailure(String error);
    }

    public interface GetVehicleCallback {
        void onSuccess(GetInfoVehicleResponse response);
        void onFailure(String error);
    }

    public interface GetTheQuestionCallback {
        /**
         * Success delivers a bare List rather than a response model, so the implementer is the one
         * who checks whether any questions came back.
         */
        void onSuccess(List<Question> response);
        /**
         * The code here is a String, not an int as in
         * SendAnswerQuestionsAndScheduleAssistanceCallback, so checks against it must be string
         * comparisons.
         */
        void onFailure(String error, String code);
    }

    public interface DiscardQuestionCallback {
        void onSuccess(QuestionDiscardResponse response);
        void onFailure(String error, String code);
    }

    public interface QuizQuestionsCallback {
        void onSuccess(GetQuestionsQuizResponse response);
        void onFailure(String error);
    }
    public interface QuizAnswersCallback {
        void onSuccess(AnswersQuizResponse response);
        void onFailure(String error);
    }

    public interface AssistanceHistoryCallback {
        void onSuccess(AssistanceHistoryResponse response);
        void onFailure(String error);
    }

    public interface ExpiredSessionCallback {
        void onSuccess(UserSession user);
        void onFailure(String error);
    }

    public interface LoginAnotherApp {
        void onSuccess(LoginOtherAppResponse response);
        void onFailure(String error);
    }

    //Intefaz para los callback del servicio en una forma general
    public interface GeneralResponseCallback<T>{
        /**
         * T is fixed by each implementation, so one contract serves any response type. The two
         * onFailure overloads are both abstract, so every implementer must write both, and with
         * three abstract methods the interface cannot be written as a lambda.
         */
        void onSuccess(T response);
        void onFailure(String error);
        void onFailure();
    }


    //Interfaz general para los dialogos con tres opciones
    public interface GeneralDialogThreeOptionCallback{
        /**
         * Each of the three dialog outcomes has its own method, so an implementation handles all
         * three even if two do the same thing.
         */
        void onPossitive();
        void onNegative();
        void onCancel();
    }

    //Interfaz general para los dialogos con dos opciones
    public interface GeneralDialogTwoOptionCallback{
        void onAccept();
        void onCancel();
    }

    //Interfaz general para los dialogos con una sola opciones
    public interface GeneralDialogOneOptionCallback{
        /**
         * With a single abstract method, this contract can be supplied as a lambda or method
         * reference. The same holds for TrackingRefreshCallback, the item-click contracts and the
         * string-picker contract.
         */
        void onAccept();
    }

    //Interfaz para la detección del deslizamiento del tracking
    public interface TrackingRefreshCallback {
        void onRefresh();
    }

    //Interfaz para obtener cuando hay nuevas notificaciones
    public interface NotificationsCountCallback {
        /**
         * The result arrives as a String, so any numeric use needs parsing by the implementer.
         */
        void onSuccess(String response);
        void onFailure();
    }

    public interface GeneralCallback{
        /**
         * This has the same method shapes as AssistanceManagerCallback and PostTaskCallback's
         * success side, but distinct interface types are not interchangeable, so an object built
         * for one cannot be passed where another is expected.
         */
        void onSuccess(String message);
        void onFailure(String error);
    }

    public interface ShoppingListCallback{
        void onSuccess(ShoppingListResponse shoppingListResponse);
        void onFailure(String error);
    }

    public interface PlansCallback{
        void onSuccess(PaymentResponseDetail paymentResponseDetail);
        void onFailure(String error);
    }

    public interface ProgramsDetailCallback{
        void onSuccess(ProgramDetailResponse programDetailResponse);
        void onFailure(String error);
    }

    public interface UniqueServicesCallback{
        void onSuccess(ServicePayResponse servicePayResponse);
        void onFailure(String error);
    }

    public interface ServiceDetailCallback{
        void onSuccess(ServiceDetailResponse serviceDetailResponse);
        void onFailure(String error);
    }

    public interface ListAssistancesFollowUpCallback{
        void onSuccess(TrackingResponse response);
        void onFailure(String error);
    }

    public interface BeneficiaryCallback{
        void onSuccess(BeneficiariesResponse beneficiariesResponse);
        /**
         * Failure takes no arguments here, so the implementer learns that the call failed but
         * receives no message to show.
         */
        void onFailure();
    }

    public interface BeneficiaryDetailCallback{
        void onSuccess(DetailBeneficiary detailBeneficiary);
        void onFailure();
    }

    public interface BeneficiaryCoordinatesCallback{
        /**
         * Only a success path is declared, so a failing lookup has no way to be reported through
         * this contract.
         */
        void onSuccess(List<BeneficiaryCoordinate> coordinates);
    }

    public interface DetailCallback{
        void onSuccess(Detail detail);
        /**
         * Like GeneralResponseCallback, failure is overloaded with and without a message, and both
         * must be implemented.
         */
        void onFailure();
        void onFailure(String error);
    }

    public interface RelationShipCallback{
        void onSuccess(List<Relationship> relationships);
        void onFailure();
    }

    //Comportamiento al hacer click a un item
    public interface TrackingCancelItemCallback {
        /**
         * The cancel and support item contracts hand back a String, while TrackingCallItemCallback
         * below passes the whole AssistanceResponse, so only the call action receives the full
         * item.
         */
        void onClicked(String item);
    }

    //Comportamiento al hacer click a un item
    public interface TrackingCallItemCallback {
        void onClicked(AssistanceResponse item);
    }

    //Comportamiento al hacer click a un item
    public interface TrackingSupportItemCallback {
        void onClicked(String item);
    }

    //Comportamiento al hacer click al time picker
    public interface DateHourCallback {
        /**
         * timeZone is a boxed Integer, so it can be null, and unboxing a null into an int throws a
         * NullPointerException.
         */
        void onParameters(Integer timeZone, String date);
        void onFailure(String error);
    }

    public interface PostTaskCallback {
        /**
         * The negative path is named onError rather than onFailure, so an implementation shaped
         * for the other callbacks will not satisfy this interface without renaming.
         */
        void onSuccess(String message);
        void onError(String error);
    }

    public interface EntitiesCallback {
        /**
         * All three parameters are Strings, so the compiler cannot catch arguments passed in the
         * wrong order; callers and implementers must agree on serverDate, entityName, idAffiliate
         * as the sequence.
         */
        void onSuccess(String serverDate, String entityName, String idAffiliate);
        void onFailure(String error);
    }

    public interface ListEntitiesCallback {
        void onSuccess(List<Entity> entityList);
        void onFailure(String error);
    }

    public interface GetTimesZoneCallback {
        /**
         * Time zones arrive as a List of boxed Integers, so each element is subject to the same
         * unboxing rule as DateHourCallback's timeZone.
         */
        void onSuccess(List<Integer> timeZones);
        void onFailure(String error);
    }

    public interface ShowEntitiesCallback {
        /**
         * A non-empty result goes to show and the empty case to empty; no failure method exists,
         * so errors have to be handled before this contract is reached.
         */
        void show(ArrayList<Entity> entities);
        void empty();
    }

    public interface SendAnswerQuestionsAndScheduleAssistanceCallback{
        void onSuccess(ResponseValidateScheduleAssistance response);
        /**
         * Two failure paths exist: one with an int code for cases the caller distinguishes by
         * number, and one with only a message. Implementers handle both.
         */
        void onFailureWithErrorCode(String error, int codeError);
        void onFailure(String error);
    }

    public interface ValidateCveAffiliateCallback{
        void onSuccess(ValidateCveResponse response);
        void onFailure(String error);
    }

    public interface AddressOfTheHouseCallback{
        void onSuccess(AddressOfTheHouseResponse response);
        void onFailure(String error);
    }

    public interface GetVehiclesCallback{
        void onSuccess(GetVehiclesResponse response);
        void onFailure(String error);
    }

    //INTERFACES PARA EL REGISTRO
    public interface RegisterValidDataCallback {
        /**
         * validData is a boxed Boolean, so a null would throw a NullPointerException if used
         * directly in a condition.
         */
        void onChange(Boolean validData, String document, String affiliateNumber);
    }

    public interface PlaceHolderCallback {
        void onSuccess(PlaceholderTypeAccountResponse response);
        void onFailure(String error);
    }

    public interface ScheduleAssistanceCallback {
        /**
         * Three String parameters in a fixed order: date, hour, then the message. Swapping them
         * compiles silently.
         */
        void onParameters(String date, String hour, String messageWhenScratch);
        void onFailure(String error);
    }

    public interface ValidateDocumentCallback {
        void onSuccess(ValidateDocumentResponse validateDocumentResponse);
        void onFailure(String error);
    }

    public interface RegisterWithDocumentCallback {
        void onSuccess(RegisterResponse registerResponse);
        void onFailure(String error);
    }

    public interface LoginCallback {
        void onSuccess(UserSession response);
        /**
         * As with GetTheQuestionCallback, the failure code is a String alongside the message.
         */
        void onFailure(String error, String code);
    }

    public interface GetPhonesCallback {
        void onSuccess(GetPhonesResponse response);
        void onFailure(String error);
    }


    public interface CarInformationCallback{
        void onSuccess(CarInformationResponse response);
        void onFailure(String error);
    }

    public interface GetPhonesAndAccountsCallback {
        void onSuccess(GetPhonesAndAccountsResponse response);
        void onFailure(String error);
    }

    public interface PlansUserCallback {
        void onSuccess(PlansResponse response);
        void onFailure(String error);
    }

    public interface ServicesUserCallback {
        void onSuccess(ServicesResponse response);
        void onFailure(String error);
    }

    public interface ValidateQuestionsToServiceCallback {
        void onSuccess(ExistingQuestionsResponse response);
        void onFailure(String error);
    }

    public interface AccountsListCallback {
        void onSuccess(AccountsResponse response);
        void onFailure(String error);
    }

    public interface CallbackForTrackingActions {
        /**
         * These methods are actions rather than outcomes: refresh with two ids, show a dialog for
         * an assistance and status, or finish the screen. An implementer may receive any of them.
         */
        void refreshInformation(String idProvider, String idContact);
        void dialogShow(String assistanceId, String status);
        void finishActivity();
    }

    /**
     * This is the only contract that references an Android UI type, which is why the androidx
     * Fragment import is present; changeFragment passes the fragment plus three strings and a menu
     * id for the implementer to apply.
     */
    public interface DrawerCallback {
        /**
         * menuItemId is a boxed Integer, with the same null risk on unboxing as in DateHourCallback.
         */
        void changeFragment(Fragment fragment, String tag, String fragmentTag, String toolbarTitle, Integer menuItemId);
        void logout();
        /**
         * logout and stopSpeech take no arguments, so implementers act on their own state.
         */
        void stopSpeech();
    }


    public interface DistanceMatrixCallback {
        /**
         * Distance is a primitive int, so it cannot be null. The failure method is named failure
         * and carries no message.
         */
        void onSuccess(int distance);
        void failure();
    }

    public interface TrackingMapCallback{
        void onSuccess(TrackingMapResponse response);
        void onFailure(String error);
    }

    public interface AppConfigurationCallback{
        void onSuccess(AppConfigurationResponse response);
        void onFailure(String error);
    }

    public interface LogoutApp{
        /**
         * Neither outcome carries data; the implementer only learns which of the two happened.
         */
        void onSuccess();
        void onFailure();
    }

    //Interfaces para la pantalla de datos requeridos
    public interface GetUserStateCallback{
        void onSuccess(String state);
        /**
         * The negative path is onExpiredSession with a message; no general onFailure exists, so
         * implementers have no other failure method to handle.
         */
        void onExpiredSession(String error);
    }

    public interface CanceledAssistance{
        void onSuccess(CanceledAssistanceResponse response);
        void onFailure(String error);
    }

    //Interfaces para el boton de entrar a llamada.

    public interface CodeCallback{
        /**
         * Success hands over the whole CallAvailabilityResponse model, and failure passes only a
         * message.
         */
        void onSuccess(CallAvailabilityResponse response);
        void onFailure(String error);
    }

    public interface CountriesCallback{
        /**
         * Success delivers a List of CountryResponse, so the implementer must handle an empty list
         * as well as a populated one.
         */
        void onSuccess(List<CountryResponse> response);
        void onFailure(String error);
    }

    public interface DetailAssistanceCallback {
        void onSuccess(DetailAssistanceResponse detailAssistanceResponse);
        void onFailure(String error);
    }

    public interface AssistanceManagerCallback{
        void onSuccess(String message);
        void onFailure(String error);
    }

    public interface DetailAssistanceTrackingCallback {
        void onSuccess(AssistanceDetailTracking assistanceDetailTracking);
        void onFailure(String error);
    }

    //Interfaz general para los dialogos una opcion y las seleccion de un item
    public interface GeneralDialogOptionStringPickerCallback {
        /**
         * The chosen entry comes back as its String value, not a position, so the implementer
         * matches it against its own list if it needs the index.
         */
        void onAccept(String item);
    }

    public interface ValidateServiceCallback {
        void onSuccess(ValidateServiceResponse response);
        void onFailure(String error);
    }

    //Interfaz general para los dialogos de 3 opciones para obtener el formulario
    public interface GeneralDialogFormularyThreeOptionCallback {
        /**
         * The three strings come in a fixed order: hour, current description, latitude. Because
         * they share a type, the order is not checked by the compiler.
         */
        void onAccept(String hour, String currentDescription, String latitude);
        void onCancel();
    }

    public interface ItemClickCallback{
        /**
         * A single String per click makes this interchangeable in shape with
         * TrackingCancelItemCallback, but as a separate type it cannot be passed in that one's
         * place.
         */
        void onClicked(String item);
    }

    //Callback para manejar la logica de las versiones de la app
    public interface VersionsResponseCallback{
        /**
         * The four methods are separate outcomes. onUpdate and onSuggestion each carry a message to
         * show and the update's date, and onFailure carries nothing.
         */
        void onSuccess(String type);
        void onUpdate(String message, String updateDate);
        void onSuggestion(String message, String updateDate);
        void onFailure();
    }

}
