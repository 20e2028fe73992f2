/*
 * Retrofit interface for the server and Google web APIs. Each method only builds a Call<T>, which
 * sends nothing until a caller enqueues or executes it, as AssistanceManager does. Replies are
 * decoded into T by the lenient Gson converter that RetrofitManager installs, and callbacks run on
 * the main thread. Most methods post URL-encoded form fields. The @Multipart ones send RequestBody
 * parts, getCountries posts no fields, and the maps/api GETs use query parameters. Retrofit leaves
 * out any @Field, @Part or @Query whose value is null, so null sends no key while an empty string
 * sends the key with no value.
 */
package com.android.americanassist.afiliado.general.connection;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The server's HTTP API, built on a base URL by {@link RetrofitManager#create(String)}.
 * Each call is a form POST to a path under the base URL (as recuperar_contrasena and
 * listar_notificaciones are), the app language first, as the Accept-Language header.
 * The Google web APIs (geocoding, distance matrix, directions) are GETs on their own base.
 */
public interface Webservice {

    // ---- general, login, user, call ----

    /** Notes that a screen with the tracking map was shown (screen = the screen's name). */
    @FormUrlEncoded
    @POST("registrar_mapa_cargado")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> registerLoadedMap(
            @Header("Accept-Language") String lang, @Field("tipo_usuario") String userType,
            @Field("id_cuenta") String accountId, @Field("pantalla") String screen,
            @Field("pais") String country);

    /**
     * Posts the affiliate key with tipo_cuenta and the coordinates, which travel as strings
     * formatted by the caller. The JSON reply is read into ValidateCveResponse rather than the
     * shared Detail shape.
     */
    @FormUrlEncoded
    @POST("validar_cve_afiliado")
    Call<com.android.americanassist.afiliado.register.model.ValidateCveResponse> validationCveAffiliate(
            @Header("Accept-Language") String lang, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("cve_afiliado") String cveAffiliate,
            @Field("tipo_cuenta") String accountType);

    /**
     * Posts token and pais to cerrar_sesion. The reply reuses Detail, so a caller reads its error
     * flag and message as AssistanceManager does for its own calls.
     */
    @FormUrlEncoded
    @POST("cerrar_sesion")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> logout(
            @Header("Accept-Language") String lang, @Field("token") String tokenAuth,
            @Field("pais") String country);

    /**
     * Posts pais and id_afiliado and decodes AddressOfTheHouseResponse. A null idAffiliate drops
     * the id_afiliado key from the body rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("direccion_casa")
    Call<com.android.americanassist.afiliado.assistance.request.model.AddressOfTheHouseResponse> getTheAddressOfTheHouse(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String idAffiliate);

    /** Login that closes the session open elsewhere. */
    @FormUrlEncoded
    @POST("sesion_expirada")
    Call<com.android.americanassist.afiliado.login.repository.UserSession> expiredSessions(
            @Header("Accept-Language") String lang, @Field("usuario") String user,
            @Field("pais") String country, @Field("sistema_operativo") String os,
            @Field("token_notificacion") String notificationToken, @Field("contrasena") String password,
            @Field("latitud") String latitude, @Field("longitud") String longitude,
            @Field("es_beneficiario") String isBeneficiary);

    /**
     * Only the mail address goes in the form body besides the language header. An empty string
     * still sends correo with no value; only null leaves the key out. The reply reuses Detail.
     */
    @FormUrlEncoded
    @POST("recuperar_contrasena")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> recoverPassword(
            @Header("Accept-Language") String lang, @Field("correo") String mail);

    /** Login by phone, name and email. */
    @FormUrlEncoded
    @POST("iniciar_sesion_tres_campos")
    Call<com.android.americanassist.afiliado.login.repository.UserSession> loginWithThreeFields(
            @Header("Accept-Language") String lang, @Field("telefono") String phone,
            @Field("nombre") String name, @Field("correo") String email,
            @Field("latitud") String latitude, @Field("longitud") String longitude,
            @Field("sistema_operativo") String os, @Field("token_notificacion") String notificationToken);

    /**
     * Password is the last argument here but comes before latitud in expiredSessions. Callers
     * moving between the two must follow each signature, because all arguments are Strings and a
     * swap still compiles. The reply is UserSession, as in the other login calls.
     */
    @FormUrlEncoded
    @POST("iniciar_sesion")
    Call<com.android.americanassist.afiliado.login.repository.UserSession> logIn(
            @Header("Accept-Language") String lang, @Field("usuario") String user,
            @Field("pais") String country, @Field("sistema_operativo") String os,
            @Field("token_notificacion") String notificationToken, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("contrasena") String password);

    /**
     * Uses the same id_afiliado, pais and tipo_usuario keys as setUserConfiguration below, which
     * adds idioma. The reply decodes into ResponseUserSetting.
     */
    @FormUrlEncoded
    @POST("configuracion_usuario")
    Call<com.android.americanassist.afiliado.user.model.ResponseUserSetting> getUserConfiguration(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String idAffiliate,
            @Field("pais") String country, @Field("tipo_usuario") String userType);

    /**
     * Language appears twice: as the Accept-Language header lang and as the idioma form field. The
     * two arguments are independent, so the caller sets each one.
     */
    @FormUrlEncoded
    @POST("guardar_configuracion_usuario")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> setUserConfiguration(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String idAffiliate,
            @Field("pais") String country, @Field("tipo_usuario") String userType,
            @Field("idioma") String language);

    /**
     * Reply decodes into StateAffiliateResponse, whose error is a primitive boolean. A reply
     * without an error key leaves it false, which reads the same as a session still valid.
     */
    @FormUrlEncoded
    @POST("estado_afiliado")
    Call<com.android.americanassist.afiliado.general.StateAffiliateResponse> getStateAffiliate(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("token") String tokenAuth, @Field("cve_afiliado") String cveAffiliate,
            @Field("id_cuenta") String accountId);

    /**
     * Sends credentials together with token and codigo_aplicacion. The reply is
     * LoginOtherAppResponse, not the UserSession that logIn, expiredSessions and
     * loginWithThreeFields return.
     */
    @FormUrlEncoded
    @POST("iniciar_sesion_otra_aplicacion")
    Call<com.android.americanassist.afiliado.login.model.LoginOtherAppResponse> loginFromAnotherApplication(
            @Header("Accept-Language") String lang, @Field("usuario") String user,
            @Field("contrasena") String password, @Field("token") String token,
            @Field("codigo_aplicacion") String appCode);

    /**
     * Same pais and id_cuenta fields as getPhones just below, but a different path and reply type,
     * GetPhonesAndAccountsResponse. The two calls are not interchangeable for a caller reading the
     * result.
     */
    @FormUrlEncoded
    @POST("telefonos_cuentas")
    Call<com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse> getPhonesAndAccounts(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_cuenta") String idAccount);

    /**
     * Twin of getPhonesAndAccounts posting the same two keys to telefonos. The reply decodes into
     * GetPhonesResponse.
     */
    @FormUrlEncoded
    @POST("telefonos")
    Call<com.android.americanassist.afiliado.call.GetPhonesResponse> getPhones(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_cuenta") String idAccount);

    /**
     * Takes three ids at once: afiliado, beneficiario and cuenta. Any of them left null is omitted
     * from the body instead of being sent empty. The reply is AppConfigurationResponse.
     */
    @FormUrlEncoded
    @POST("configuracion_aplicacion")
    Call<com.android.americanassist.afiliado.general.model.AppConfigurationResponse> getConfigurationApp(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId, @Field("id_beneficiario") String beneficiaryId,
            @Field("id_cuenta") String accountId);

    /**
     * Keyed by cve_afiliado, pais and id_plan rather than an account or affiliate id. The reply
     * decodes into DataPanicResponse.
     */
    @FormUrlEncoded
    @POST("configuracion_boton_panico")
    Call<com.android.americanassist.afiliado.general.model.DataPanicResponse> getConfigurationButtonPanic(
            @Header("Accept-Language") String lang, @Field("cve_afiliado") String cveAffiliate,
            @Field("pais") String country, @Field("id_plan") String planId);

    /** respuesta: "1" accepts, "0" rejects. */
    @FormUrlEncoded
    @POST("confirmar_arribo_proveedor")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> confirmArrivalProvider(
            @Header("Accept-Language") String lang, @Field("idasistencia") String idAssistance,
            @Field("pais") String country, @Field("respuesta") String answer);

    /**
     * Same four values and Detail reply as confirmArrivalProvider. AssistanceManager picks this
     * call for the type conf_termino_proveedor and passes the answer through unchanged.
     */
    @FormUrlEncoded
    @POST("confirmar_termino_proveedor")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> confirmFinishProvider(
            @Header("Accept-Language") String lang, @Field("idasistencia") String idAssistance,
            @Field("pais") String country, @Field("respuesta") String answer);

    /**
     * No respuesta field, so for the type asig_prov AssistanceManager sends no answer even when it
     * is given one. Only the assistance id and pais are posted.
     */
    @FormUrlEncoded
    @POST("confirmar_asignacion_proveedor")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> confirmAssignmentProvider(
            @Header("Accept-Language") String lang, @Field("idasistencia") String idAssistance,
            @Field("pais") String country);

    /** tipo: the notification type (excedente_costo_asistencia_etapa1, serv_sin_cobertura, ...). */
    @FormUrlEncoded
    @POST("confirmar_excedente")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> confirmExtraCost(
            @Header("Accept-Language") String lang, @Field("idasistencia") String idAssistance,
            @Field("pais") String country, @Field("respuesta") String answer,
            @Field("tipo") String type);

    // ---- dialogs, configurationapp, externalVideoCall, selectlocation, usageguide ----

    /** entityType 1 = first-level entities, 2 = second-level ones under the entity-one id parentEntity. */
    @FormUrlEncoded
    @POST("listar_entidades")
    Call<com.android.americanassist.afiliado.dialogs.model.EntityResponse> getEntities(
            @Header("Accept-Language") String lang, @Field("tipo_entidad") int entityType,
            @Field("pais") String country, @Field("id_entidad_padre") int parentEntity);

    /**
     * version is an int written as decimal text in the form body, so 42 becomes version=42.
     * tipo_aplicacion, plataforma and pais go as given, and the reply is read into
     * ResponseApplicationSetting.
     */
    @FormUrlEncoded
    @POST("version_aplicacion")
    Call<com.android.americanassist.afiliado.configurationapp.model.ResponseApplicationSetting> appVersionApi(
            @Header("Accept-Language") String lang, @Field("tipo_aplicacion") String appType,
            @Field("version") int version, @Field("plataforma") String platform,
            @Field("pais") String country);

    /** Built on the custom-app host (ApplicationConfigurationRepository). */
    @FormUrlEncoded
    @POST("codigo_aplicacion_personalizada")
    Call<com.android.americanassist.afiliado.configurationapp.model.CustomAppResponse> appCustomCode(
            @Header("Accept-Language") String lang, @Field("codigo") String code);

    /** Countries the video call can be requested for (no form fields). */
    @POST("listar_paises")
    Call<List<com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse>> getCountries(
            @Header("Accept-Language") String lang);

    /**
     * Uses the keys id_asistencia and pais, while getCallAvailability further down uses
     * idasistencia and country. All three video-call calls decode into CallAvailabilityResponse.
     */
    @FormUrlEncoded
    @POST("solicitar_codigo_videollamada")
    Call<com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse> requestVideoCallCode(
            @Header("Accept-Language") String lang, @Field("id_asistencia") String assistanceId,
            @Field("pais") String country);

    /** Check of the code sent by requestVideoCallCode (CodeVerificationActivity). */
    @FormUrlEncoded
    @POST("validar_codigo_videollamada")
    Call<com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse> validateVideoCallCode(
            @Header("Accept-Language") String lang, @Field("id_asistencia") String assistanceId,
            @Field("pais") String country, @Field("codigo") String code);

    // ---- assistance, schedules, questions ----

    @FormUrlEncoded
    @POST("planes_usuario")
    Call<com.android.americanassist.afiliado.assistance.plansgrid.model.PlansResponse> getPlansUser(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("cve_cliente") String cveCustomer, @Field("id_cuenta") String idAccount);

    /**
     * Same keys as getPlansUser above plus id_plan. The reply decodes into ServicesResponse.
     */
    @FormUrlEncoded
    @POST("servicios_usuario")
    Call<com.android.americanassist.afiliado.assistance.servicesgrid.model.ServicesResponse> getServicesUser(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("cve_cliente") String cveCustomer, @Field("id_cuenta") String idAccount,
            @Field("id_plan") String idPlan);

    /**
     * Posts only id_servicio and id_cuenta, with no pais key on this path. The reply decodes into
     * ExistingQuestionsResponse.
     */
    @FormUrlEncoded
    @POST("validar_preguntas_servicio")
    Call<com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse> validateQuestionToService(
            @Header("Accept-Language") String lang, @Field("id_servicio") String idService,
            @Field("id_cuenta") String idAccount);

    /**
     * Every value is a String except hourProgram, a boxed Integer written as decimal text. A null
     * argument omits its key, whereas an empty string sends the key with no value. With this many
     * String parameters in a row, a swapped pair still compiles, so callers must follow this order
     * exactly.
     */
    @FormUrlEncoded
    @POST("validar_servicio")
    Call<com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse> getValidateService(
            @Header("Accept-Language") String lang, @Field("cve_cliente") String cveCustomer,
            @Field("id_cuenta") String idAccount, @Field("id_plan") String idPlan,
            @Field("id_servicio") String idService, @Field("es_emergencia") String isEmergency,
            @Field("fecha_programacion") String dateProgram, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("direccion") String address,
            @Field("pais") String country, @Field("referencia") String reference,
            @Field("id_programa_servicio") String idProgramService,
            @Field("referencia_destino") String referenceDestination, @Field("id_vehiculo") String idCar,
            @Field("id_beneficiario") String idBeneficiary, @Field("es_accidente") String isAccident,
            @Field("entidad_uno") String entityOne, @Field("entidad_dos") String entityTwo,
            @Field("token") String token, @Field("costo") String costs,
            @Field("hora_programacion") Integer hourProgram, @Field("tipo_pago") String paymentType,
            @Field("datos_vehiculo_nuevo") String dataNewVehicle, @Field("vehiculo_usado") String usedVehicle,
            @Field("bateria") String battery);

    /**
     * Posts pais, id_afiliado and token. The reply uses the general ApiRestResponse shape rather
     * than Detail.
     */
    @FormUrlEncoded
    @POST("validar_informacion_pago")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> validateInformationPayment(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String idAffiliate, @Field("token") String token);

    /**
     * Same three keys as validateInformationPayment plus numero_identificacion. It is also
     * answered with ApiRestResponse.
     */
    @FormUrlEncoded
    @POST("actualizar_datos_usuario")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> updateDataUser(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String idAffiliate, @Field("token") String token,
            @Field("numero_identificacion") String identificationNumber);

    /**
     * Here the keys are id_asistencia and pais. The tracking calls further down use idasistencia
     * and country, so key names cannot be copied between the two groups.
     */
    @FormUrlEncoded
    @POST("detalle_asistencia")
    Call<com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse> visualizeDetailAssistance(
            @Header("Accept-Language") String lang, @Field("id_asistencia") String idAssistance,
            @Field("pais") String country);

    /**
     * motivo comes before pais and then token in the argument order. The reply is
     * CanceledAssistanceResponse rather than Detail.
     */
    @FormUrlEncoded
    @POST("cancelar_asistencia")
    Call<com.android.americanassist.afiliado.tracking.model.CanceledAssistanceResponse> cancelAssistance(
            @Header("Accept-Language") String lang, @Field("id_asistencia") String idAssistance,
            @Field("motivo") String reason, @Field("pais") String country, @Field("token") String token);

    /**
     * Sends id_servicio with tipo_servicio, pais and the account and plan ids. The reply decodes
     * into ServiceInformation.
     */
    @FormUrlEncoded
    @POST("informacion_servicio")
    Call<com.android.americanassist.afiliado.assistance.servicedescription.model.ServiceInformation> getServiceInfoWebservice(
            @Header("Accept-Language") String lang, @Field("id_servicio") String serviceId,
            @Field("tipo_servicio") String serviceType, @Field("pais") String country,
            @Field("id_cuenta") String accountId, @Field("id_plan") String planId);

    /**
     * Posts an assistance id, pais and tipo_asistencia to registrar_llamada. The reply is
     * ApiRestResponse.
     */
    @FormUrlEncoded
    @POST("registrar_llamada")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> registerCallWebservice(
            @Header("Accept-Language") String lang, @Field("id_asistencia") String assistanceId,
            @Field("pais") String country, @Field("tipo_asistencia") String assistanceType);

    /**
     * Posts id_programa with the coordinates to detalle_programa, with no pais key. The reply
     * decodes into ProgramDetailResponse.
     */
    @FormUrlEncoded
    @POST("detalle_programa")
    Call<com.android.americanassist.afiliado.payment.plan.detail.model.ProgramDetailResponse> getServices(
            @Header("Accept-Language") String lang, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("id_programa") String idProgram);

    /**
     * Posts coordinates as caller-formatted strings with token and pais. The reply decodes into
     * TimeZoneResponse.
     */
    @FormUrlEncoded
    @POST("franjas_horarias")
    Call<com.android.americanassist.afiliado.schedules.model.TimeZoneResponse> getTimeZone(
            @Header("Accept-Language") String lang, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("token") String token, @Field("pais") String country);

    /**
     * Registers an assistance with the answers to its questions: with a date and hour it is a
     * scheduled one. Each part is named after the value ScheduleAssistanceRepository hands in.
     */
    @Multipart
    @POST("programar_asistencia")
    Call<com.android.americanassist.afiliado.schedules.model.ResponseValidateScheduleAssistance> sendSchedyleAssistance(
            @Header("Accept-Language") String lang, @Part("fecha_programacion") RequestBody dateProgram,
            @Part List<MultipartBody.Part> answers, @Part("cve_cliente") RequestBody cveCustomer,
            @Part("pais") RequestBody country, @Part("id_cuenta") RequestBody idAccount,
            @Part("id_plan") RequestBody idPlan, @Part("hora_programacion") RequestBody hourProgram,
            @Part("id_servicio") RequestBody idService, @Part("latitud") RequestBody latitude,
            @Part("longitud") RequestBody longitude, @Part("direccion") RequestBody address,
            @Part("id_programa_servicio") RequestBody idProgramService,
            @Part("referencia") RequestBody reference, @Part("id_vehiculo") RequestBody idCar,
            @Part("token") RequestBody token, @Part("costo") RequestBody costs,
            @Part("entidad_uno") RequestBody entityOne, @Part("entidad_dos") RequestBody entityTwo,
            @Part("id_beneficiario") RequestBody idBeneficiary, @Part("bateria") RequestBody battery,
            @Part("es_accidente") RequestBody isAccident, @Part("tipo_pago") RequestBody paymentType,
            @Part("datos_vehiculo_nuevo") RequestBody dataNewVehicle,
            @Part("vehiculo_usado") RequestBody usedVehicle);

    /**
     * Plain form POST, unlike the multipart programar_asistencia above. It sends both the
     * affiliate and beneficiary ids with the position and is answered with Detail.
     */
    @FormUrlEncoded
    @POST("coordenadas_afiliado_programadas")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> sendAffiliateCoordinatesForScheduledAttendances(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String idAffiliate,
            @Field("id_beneficiario") String idBeneficiary, @Field("pais") String country,
            @Field("latitud") String latitude, @Field("longitud") String longitude);

    /**
     * Each RequestBody becomes a part named by its annotation. The files list is added part by
     * part as the caller built them, with names set there. A null body or a null list leaves its
     * parts out, and the language stays a header, not a part.
     */
    @Multipart
    @POST("respuestas_descarte")
    Call<com.android.americanassist.afiliado.questions.model.QuestionDiscardResponse> sendAnswersQuestionsDiscard(
            @Header("Accept-Language") String lang, @Part("asunto") RequestBody subject,
            @Part("nombre") RequestBody name, @Part("tipo_documento") RequestBody documentType,
            @Part("documento") RequestBody document,
            @Part("codigo_pais_movil_uno") RequestBody oneMobileCountryCode,
            @Part("movil_uno") RequestBody oneMobile, @Part("tipo_telefono") RequestBody typeTelephone,
            @Part("codigo_pais_telefono_dos") RequestBody twoTelephoneCountryCode,
            @Part("telefono_dos") RequestBody twoTelephone,
            @Part("tipo_entidad_uno") RequestBody entityOneType,
            @Part("nombre_entidad_uno") RequestBody entityOneName,
            @Part("codigo_pais_telefono_entidad_uno") RequestBody entityOneTelephoneCountryCode,
            @Part("fecha_descarte_uno") RequestBody dateDiscardOne, @Part("monto_uno") RequestBody amountOne,
            @Part("tipo_entidad_dos") RequestBody entityTwoType,
            @Part("nombre_entidad_dos") RequestBody entityTwoName,
            @Part("codigo_pais_telefono_entidad_dos") RequestBody entityTwoTelephoneCountryCode,
            @Part("fecha_descarte_dos") RequestBody dateDiscardTwo, @Part("monto_dos") RequestBody amountTwo,
            @Part List<MultipartBody.Part> files,
            @Part("motivo_descarte_uno") RequestBody reasonOneDiscard,
            @Part("motivo_descarte_dos") RequestBody reasonTwoDiscard,
            @Part("otro_motivo") RequestBody otherReason, @Part("tipo_inmueble") RequestBody propertyType,
            @Part("caracteristicas_inmueble") RequestBody characteristicsProperty);

    /**
     * detalle_asistencia is an int sent as decimal text, while categoria_asistencia and pais are
     * strings. The reply reuses Detail.
     */
    @FormUrlEncoded
    @POST("costo_preguntas")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> sendCostQuestions(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("categoria_asistencia") String categoryAssistance,
            @Field("detalle_asistencia") int detailAssistance);

    /**
     * The questions a service asks (QuestionActivity sends the service id as the "type").
     */
    @FormUrlEncoded
    @POST("preguntas")
    Call<List<com.android.americanassist.afiliado.questions.model.Question>> getQuestions(
            @Header("Accept-Language") String lang, @Field("id_servicio") String idService,
            @Field("id_cuenta") String idAccount, @Field("token") String token, @Field("pais") String country);

    // Google web APIs, on https://maps.googleapis.com/

    @GET("maps/api/distancematrix/json")
    Call<com.android.americanassist.afiliado.general.distancematrix.DistanceMatrixResponse> getDistanceMatrix(
            @Query("language") String language, @Query("origins") String origins,
            @Query("destinations") String destinations, @Query("mode") String mode, @Query("key") String key);

    /**
     * latlng is a single string the caller formats as latitude,longitude. Language is a query
     * parameter, not the Accept-Language header, and Retrofit URL-encodes every query value.
     */
    @GET("maps/api/geocode/json")
    Call<com.android.americanassist.afiliado.assistance.request.repository.GoogleApiRepository.ResultGeoCode> getDirection(
            @Query("language") String language, @Query("latlng") String latLng, @Query("key") String key);

    /**
     * The search text goes as input, and Retrofit URL-encodes it, so spaces and accents need no
     * escaping by the caller. The reply decodes into PredictionsResponse.
     */
    @GET("maps/api/place/autocomplete/json")
    Call<com.android.americanassist.afiliado.assistance.request.PlaceAutoCompleteWebservice.PredictionsResponse> getPlacePredictions(
            @Query("language") String language, @Query("input") String input, @Query("key") String key);

    /**
     * Takes a place_id, language and key as query parameters. The reply decodes into
     * PlaceDetailResponse, nested in the same PlaceAutoCompleteWebservice as the predictions type.
     */
    @GET("maps/api/place/details/json")
    Call<com.android.americanassist.afiliado.assistance.request.PlaceAutoCompleteWebservice.PlaceDetailResponse> getPlaceDetail(
            @Query("language") String language, @Query("place_id") String placeId, @Query("key") String key);

    // ---- tracking, trackingdetail, detailAssistance, history, payment, notifications, videocall ----

    /** Active assistances of the affiliate (tracking list). */
    @FormUrlEncoded
    @POST("listar_asistencias_seguimiento")
    Call<com.android.americanassist.afiliado.tracking.model.TrackingResponse> getListAssistances(@Header("Accept-Language") String lang,
            @Field("cveafiliado") String cveAffiliate, @Field("country") String country, @Field("idbeneficiario") String idBeneficiary);

    /** Provider, positions and routes of one assistance (tracking map). */
    @FormUrlEncoded
    @POST("datos_mapa_seguimiento")
    Call<com.android.americanassist.afiliado.tracking.model.TrackingMapResponse> getDataFromTheAssistanceProvider(@Header("Accept-Language") String lang,
            @Field("country") String country, @Field("idasistencia") String idAssistance, @Field("idproveedor") String idProvider,
            @Field("idcontacto") String idContact);

    /**
     * Uses this group's keys idasistencia, country and idafiliado plus tipo_pago and token. The
     * reply is ApiRestResponse.
     */
    @FormUrlEncoded
    @POST("actualizar_tipo_pago")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> updatePaymentTypeWebservice(@Header("Accept-Language") String lang,
            @Field("idasistencia") String idAssistance, @Field("country") String country, @Field("idafiliado") String idAffiliate,
            @Field("tipo_pago") String paymentType, @Field("token") String token);

    /**
     * Posts idasistencia and country. The reply decodes into AssistanceDetailTracking from the
     * shared models package.
     */
    @FormUrlEncoded
    @POST("detalle_asistencia_programada")
    Call<com.android.americanassist.afiliado.models.AssistanceDetailTracking> getDetailTrackingProgrammed(@Header("Accept-Language") String lang,
            @Field("idasistencia") String idAssistance, @Field("country") String country);

    /**
     * Same two keys as getDetailTrackingProgrammed. It is answered with ApiRestResponse.
     */
    @FormUrlEncoded
    @POST("iniciar_recorrido_programada")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> startTrackingProgrammed(@Header("Accept-Language") String lang,
            @Field("idasistencia") String idAssistance, @Field("country") String country);

    /**
     * Adds confirmacion to the two tracking keys. Its value is sent exactly as the caller's
     * string, with no conversion here.
     */
    @FormUrlEncoded
    @POST("confirmacion_final_programada")
    Call<com.android.americanassist.afiliado.general.model.ApiRestResponse> finalConfirmationProgrammed(@Header("Accept-Language") String lang,
            @Field("idasistencia") String idAssistance, @Field("country") String country, @Field("confirmacion") String confirmation);

    /**
     * Same reply type as the video-call code calls, but with the keys idasistencia and country
     * rather than id_asistencia and pais.
     */
    @FormUrlEncoded
    @POST("disponibilidad_videollamada")
    Call<com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse> getCallAvailability(@Header("Accept-Language") String lang,
            @Field("idasistencia") String idAssistance, @Field("country") String country);

    /** One page (offset paginador, 5 rows) of the service history. */
    @FormUrlEncoded
    @POST("historial_servicios")
    Call<com.android.americanassist.afiliado.history.model.AssistanceHistoryResponse> toListServices(@Header("Accept-Language") String lang,
            @Field("country") String country, @Field("cveafiliado") String cveAffiliate, @Field("idcuenta") String idAccount,
            @Field("paginador") String paginador, @Field("idbeneficiario") String idBeneficiary);

    /**
     * Only token and idprogramaservicio are sent, with no country or affiliate key. The reply
     * decodes into ServiceDetailResponse.
     */
    @FormUrlEncoded
    @POST("detalle_servicio")
    Call<com.android.americanassist.afiliado.payment.service.detailService.model.ServiceDetailResponse> getDetailService(@Header("Accept-Language") String lang,
            @Field("token") String token, @Field("idprogramaservicio") String idProgramService);

    /**
     * Keys are cveafiliado, country and idcuenta, without underscores like the rest of this group.
     * The reply is ShoppingListResponse.
     */
    @FormUrlEncoded
    @POST("lista_compras")
    Call<com.android.americanassist.afiliado.payment.internal.model.ShoppingListResponse> getShoppingList(@Header("Accept-Language") String lang,
            @Field("cveafiliado") String cveAffiliate, @Field("country") String country, @Field("idcuenta") String idAccount);

    /** Counter of the notifications not yet seen. */
    @FormUrlEncoded
    @POST("contador_notificaciones")
    Call<com.android.americanassist.afiliado.notifications.model.NotificationsResponse> getNotifications(@Header("Accept-Language") String lang,
            @Field("cveafiliado") String cveAffiliate, @Field("country") String country, @Field("idbeneficiario") String idBeneficiary);

    // ---- register, perfil, quiz, vehicle, beneficiary ----

    @FormUrlEncoded
    @POST("tipos_cuenta")
    Call<com.android.americanassist.afiliado.register.model.PlaceholderTypeAccountResponse> getTypesAccounts(
            @Header("Accept-Language") String lang, @Field("latitud") String latitude,
            @Field("longitud") String longitude);

    /** Field names follow the values RegistroActivity passes, in the repository's order. */
    @FormUrlEncoded
    @POST("registro")
    Call<com.android.americanassist.afiliado.register.model.ResponseOfTheRegistrationForm> sendDataRegistrationForm(
            @Header("Accept-Language") String lang, @Field("cve_afiliado") String affiliateKey,
            @Field("latitud") String latitude, @Field("longitud") String longitude,
            @Field("id_cuenta") String accountId, @Field("clave") String password,
            @Field("telefono") String phone, @Field("correo") String email,
            @Field("usuario") String username, @Field("tipo_cuenta") String accountType,
            @Field("latitud_casa") String latitudeHome, @Field("longitud_casa") String longitudeHome,
            @Field("direccion_casa") String directionHome, @Field("referencia") String reference,
            @Field("nit") String nit);

    /**
     * Posts pais and documento. The reply shares ValidateDocumentResponse with
     * validateDocumentAndPolice below.
     */
    @FormUrlEncoded
    @POST("validar_documento")
    Call<com.android.americanassist.afiliado.register.model.ValidateDocumentResponse> validateDocument(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("documento") String document);

    /** Field names follow the values ValidateDocumentAndPoliceActivity passes. */
    @FormUrlEncoded
    @POST("registro_documento")
    Call<com.android.americanassist.afiliado.register.model.RegisterResponse> registerDocument(
            @Header("Accept-Language") String lang, @Field("documento") String document,
            @Field("poliza") String policy, @Field("usuario") String username,
            @Field("clave") String password, @Field("latitud") String latitude,
            @Field("longitud") String longitude, @Field("cuenta") String account,
            @Field("pais") String country);

    /** Field names follow the values ValidateDocumentAndPoliceActivity passes. */
    @FormUrlEncoded
    @POST("validar_documento_poliza")
    Call<com.android.americanassist.afiliado.register.model.ValidateDocumentResponse> validateDocumentAndPolice(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("poliza") String policy, @Field("cuenta") String account,
            @Field("documento") String document);

    /** Field names follow the values ProfileFragment passes. */
    @FormUrlEncoded
    @POST("datos_perfil")
    Call<com.android.americanassist.afiliado.perfil.model.PerfilDataResponse> getDataProfile(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId, @Field("id_beneficiario") String beneficiaryId);

    /**
     * Only pais goes in the body. The reply decodes into TypesDocumentResponse.
     */
    @FormUrlEncoded
    @POST("tipos_documentos")
    Call<com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse> getTypesDocuments(
            @Header("Accept-Language") String lang, @Field("pais") String country);

    /** Part names follow the values ProfileFragment.attemptUpdate passes. */
    @Multipart
    @POST("actualizar_perfil")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> sendUserProfileUpdate(
            @Header("Accept-Language") String lang, @Part("id_afiliado") RequestBody affiliateId,
            @Part("pais") RequestBody country, @Part("telefono_movil") RequestBody cellPhone,
            @Part("telefono_fijo") RequestBody phoneFix, @Part("correo") RequestBody email,
            @Part("documento") RequestBody document, @Part("tipo_documento") RequestBody typeDocument,
            @Part("nombre") RequestBody name, @Part("apellido") RequestBody lastName,
            @Part("latitud_casa") RequestBody latitudeHome, @Part("longitud_casa") RequestBody longitudeHome,
            @Part("token") RequestBody token, @Part("direccion_casa") RequestBody directionHome,
            @Part MultipartBody.Part photo);

    /** Field names follow the values ProfileFragment passes. */
    @FormUrlEncoded
    @POST("cambiar_contrasena")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> changeOfPassword(
            @Header("Accept-Language") String lang, @Field("usuario") String user,
            @Field("clave_actual") String currentPassword, @Field("clave_nueva") String newPassword,
            @Field("token") String token);

    /**
     * Only pais goes in the body. sendQuiz below posts the answers as one respuestas string, so
     * the caller serializes them before sending.
     */
    @FormUrlEncoded
    @POST("preguntas_encuesta")
    Call<com.android.americanassist.afiliado.quiz.model.GetQuestionsQuizResponse> getQuestionsQuiz(
            @Header("Accept-Language") String lang, @Field("pais") String country);

    /** Field names as EncuestaActivity names them (idasistencia, country, respuestas). */
    @FormUrlEncoded
    @POST("responder_encuesta")
    Call<com.android.americanassist.afiliado.quiz.model.AnswersQuizResponse> sendQuiz(
            @Header("Accept-Language") String lang, @Field("idasistencia") String assistanceId,
            @Field("country") String country, @Field("respuestas") String answers);

    /** Field names follow the values ServiceGridPresenter passes. */
    @FormUrlEncoded
    @POST("vehiculos_servicio")
    Call<com.android.americanassist.afiliado.vehicle.model.GetVehiclesResponse> getVehicles(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId, @Field("pagina") int numberPage,
            @Field("id_programa_servicio") String idProgramService);

    /** The vehicles sent replace the affiliate's list. Field names follow the values passed. */
    @FormUrlEncoded
    @POST("registrar_vehiculos")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> addVehicleNew(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId, @Field("vehiculos") String vehicles,
            @Field("reemplazar") int replace);

    /** Field names follow the values VehiclesFragment passes. */
    @FormUrlEncoded
    @POST("vehiculos_afiliado")
    Call<com.android.americanassist.afiliado.vehicle.model.GetInfoVehicleResponse> getVehiclesSee(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId);

    /**
     * Posts the brand as marca together with pais. The reply decodes into ModelsVehicleResponse.
     */
    @FormUrlEncoded
    @POST("modelos_vehiculo")
    Call<com.android.americanassist.afiliado.vehicle.model.ModelsVehicleResponse> getModelsVehicle(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("marca") String brand);

    /**
     * Only pais goes in the body. The reply decodes into BrandsVehicleResponse.
     */
    @FormUrlEncoded
    @POST("marcas_vehiculo")
    Call<com.android.americanassist.afiliado.vehicle.model.BrandsVehicleResponse> getBrandVehicle(
            @Header("Accept-Language") String lang, @Field("pais") String country);

    /**
     * Keyed by cve_afiliado and token, while getVehiclesSee uses id_afiliado. The reply decodes
     * into CarInformationResponse.
     */
    @FormUrlEncoded
    @POST("informacion_vehiculos")
    Call<com.android.americanassist.afiliado.vehicle.model.CarInformationResponse> carInformationEndPoint(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("cve_afiliado") String cveAffiliate, @Field("token") String token);

    /** The accounts a vehicle of the affiliate can belong to. */
    @FormUrlEncoded
    @POST("cuentas_afiliado")
    Call<com.android.americanassist.afiliado.assistance.account.AccountsResponse> getAccounts(
            @Header("Accept-Language") String lang, @Field("pais") String country,
            @Field("id_afiliado") String affiliateId);

    /**
     * Posts only pais. It shares the VehicleRegister reply type with getValidateTypeVehicle below.
     */
    @FormUrlEncoded
    @POST("formulario_vehiculo_usado")
    Call<com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister> getDataFormRegister(
            @Header("Accept-Language") String lang, @Field("pais") String country);

    /** Field names follow the values RegisterVehicleViewModel passes. */
    @FormUrlEncoded
    @POST("campos_tipo_vehiculo")
    Call<com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister> getValidateTypeVehicle(
            @Header("Accept-Language") String lang, @Field("id_programa_servicio") String idProgramService,
            @Field("id_tipo_vehiculo") String typeVehicleId, @Field("pais") String country,
            @Field("token") String token);

    /**
     * Every beneficiary field is a string, including fecha_nacimiento, whose format is whatever
     * the caller passes. No pais or id_beneficiario key is sent; editBeneficiary adds the latter.
     */
    @FormUrlEncoded
    @POST("crear_beneficiarios")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> createBeneficiary(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token, @Field("nombre") String name,
            @Field("apellido") String lastName, @Field("tipo_documento") String typeIdentityDocument,
            @Field("documento") String identityDocument, @Field("fecha_nacimiento") String birthday,
            @Field("telefono") String phone, @Field("correo") String email,
            @Field("parentesco") String relationship);

    /**
     * Only id_afiliado and token are posted. The reply decodes into BeneficiariesResponse.
     */
    @FormUrlEncoded
    @POST("listar_beneficiarios")
    Call<com.android.americanassist.afiliado.beneficiary.model.BeneficiariesResponse> getBeneficiaries(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token);

    /**
     * Posts id_beneficiario with the affiliate id and token to eliminar_beneficiarios. The reply
     * reuses Detail.
     */
    @FormUrlEncoded
    @POST("eliminar_beneficiarios")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> eliminateBeneficiaries(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token, @Field("id_beneficiario") String idBeneficiary);

    /**
     * Posts one beneficiary's position as latitud and longitud strings.
     * getCoordinatesBeneficiaries below takes no beneficiary id and has its own reply type.
     */
    @FormUrlEncoded
    @POST("enviar_coordenadas_beneficiario")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> sendCoordinatesBeneficiary(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token, @Field("id_beneficiario") String beneficiaryId,
            @Field("latitud") String latitude, @Field("longitud") String longitude);

    /**
     * No beneficiary id, only the affiliate id and token. The reply decodes into
     * CoordinatesBeneficiariesResponse.
     */
    @FormUrlEncoded
    @POST("coordenadas_beneficiarios")
    Call<com.android.americanassist.afiliado.beneficiary.model.CoordinatesBeneficiariesResponse> getCoordinatesBeneficiaries(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token);

    /**
     * Posts the affiliate id, token and id_beneficiario. The reply type
     * BeneficiariesResponseDetail sits in the beneficiary.detail package itself, not its model
     * subpackage.
     */
    @FormUrlEncoded
    @POST("detalle_beneficiario")
    Call<com.android.americanassist.afiliado.beneficiary.detail.BeneficiariesResponseDetail> getDetailBeneficiary(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token, @Field("id_beneficiario") String idBeneficiary);

    /**
     * Argument order matches createBeneficiary with idBeneficiary inserted third. The form keys
     * nombre, apellido and the rest are the same, and the reply reuses Detail.
     */
    @FormUrlEncoded
    @POST("editar_beneficiarios")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.Detail> editBeneficiary(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId,
            @Field("token") String token, @Field("id_beneficiario") String idBeneficiary,
            @Field("nombre") String firstName, @Field("apellido") String lastName,
            @Field("tipo_documento") String identityDocumentType, @Field("documento") String identityDocument,
            @Field("fecha_nacimiento") String birthday, @Field("telefono") String phone,
            @Field("correo") String email, @Field("parentesco") String relationship);

    /**
     * Only id_afiliado goes in the body. The reply decodes into RelationshipResponse.
     */
    @FormUrlEncoded
    @POST("parentescos")
    Call<com.android.americanassist.afiliado.beneficiary.detail.model.RelationshipResponse> getRelationships(
            @Header("Accept-Language") String lang, @Field("id_afiliado") String userId);

}
