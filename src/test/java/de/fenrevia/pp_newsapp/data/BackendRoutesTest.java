/*
 * Calls the stub backend directly through a NetworkModule built on the "sta" edition's base URL
 * and parses the answers with the app's transformers and a JsonModule of its own. Setup launches
 * the app so that the App component, the Firebase repository and its config exist, and every
 * endpoint URL is taken from that repository. The first test covers structure, ressorts and
 * search. The second chains the login token into the user lookup, user-data signing, purchase sync
 * and access to a premium article.
 */
package de.fenrevia.pp_newsapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.NetworkModule;
import de.fenrevia.pp_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.user.PurchaseSyncPostModel;
import de.fenrevia.pp_newsapp.data.app.model.user.SignUserDataParams;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository.ENDPOINT;
import de.fenrevia.pp_newsapp.data.app.transformer.RessortTransformer;
import de.fenrevia.pp_newsapp.data.app.transformer.StructureTransformer;
import de.fenrevia.pp_newsapp.data.app.transformer.UserTransformer;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;

/** Each route of the stub backend answers what the app's services and models parse. */
@RunWith(RobolectricTestRunner.class)
public class BackendRoutesTest {

    private final JsonModule json = new JsonModule();
    private FirebaseRepository firebase;
    private FirebaseConfig config;
    private NetworkModule network;

    @Before
    public void startApp() {
        AppRun.backend();
        AppRun.returningUser("sta");
        AppRun.launch();
        firebase = App.getComponent().getDataModule().getFirebaseRepository();
        config = App.getFirebaseDataHolder().config;
        // Building the module on the edition's base URL gives this test its own services and
        // OkHttp client, apart from those the running app uses.
        network = new NetworkModule(firebase.getFirebaseConfigLocalEditionVal("sta").baseUrl);
    }

    @Test
    public void structureRessortsAndSearch() throws Exception {
        Structure structure = StructureTransformer.transform(json,
                network.getStructureService().getStructure(url(ENDPOINT.STRUCTURE)).blockingFirst());
        assertEquals("start", structure.topmenu.get(0).id);
        // The second top-menu entry allows two choices, and its children include the regional
        // ressorts.
        assertEquals(2, structure.topmenu.get(1).maxChoices);
        assertEquals("lokales-nord", structure.topmenu.get(1).children.get(1).id);
        assertEquals("Impressum", structure.menu.links.get(0).title);

        RootRessort one = ressort("politik");
        assertEquals(List.of("politik"), ids(one.ressorts));
        assertEquals("Landtag streitet über die Schulreform", one.ressorts.get(0).articleCards.get(1).title);
        assertTrue(one.ressorts.get(0).articleCards.get(1).isPremium);
        // A comma-joined id list asks for several ressorts in one call, and the answer lists them
        // in the requested order.
        assertEquals(List.of("lokales-mitte", "lokales-sued"), ids(ressort("lokales-mitte,lokales-sued").ressorts));

        // The lower-case term still finds the capitalised title.
        List<ArticleCard> found = search("freibad").ressorts.get(0).articleCards;
        assertEquals(1, found.size());
        assertEquals("Freibad Nord öffnet früher", found.get(0).title);
        // A term without hits still yields one ressort, with an empty card list, rather than no
        // ressorts.
        assertTrue(search("Quantenschaum").ressorts.get(0).articleCards.isEmpty());
    }

    @Test
    public void loginUserSigningPurchaseSyncAndPremiumArticle() throws Exception {
        // A wrong password surfaces as an HttpException carrying 401, which httpCode turns into
        // that number.
        String loginUrl = firebase.getLoginEndpointUrl(ENDPOINT.LOGIN, "sta").blockingGet();
        Login login = UserTransformer.transform(json, network.getLoginService().login(loginUrl, login("abo2024")).blockingGet());
        assertFalse(login.accessToken.isEmpty());
        assertEquals(401, httpCode(() -> network.getLoginService().login(loginUrl, login("falsch")).blockingGet()));

        String userUrl = firebase.getLoginEndpointUrl(ENDPOINT.USER, "sta").blockingGet();
        // The token from the login goes into the Bearer header, and a made-up token is rejected
        // with 401.
        User user = UserTransformer.transform(json,
                network.getUserService().getUser(userUrl, "Bearer " + login.accessToken, "device", config.appId).blockingGet());
        assertEquals("Erika", user.userFirstName);
        assertTrue(user.isSubscribed());
        assertEquals(401, httpCode(() -> network.getUserService().getUser(userUrl, "Bearer nope", "device", config.appId).blockingGet()));

        FirebaseConfigLocalEdition sta = firebase.getFirebaseConfigLocalEditionVal("sta");
        // The signed user data returned here later serves as the userData cookie for the premium
        // article.
        String userData = network.getUserService()
                .signUserData(sta.signUserDataEndpoint, "Bearer " + login.accessToken, new SignUserDataParams()).blockingGet();
        assertFalse(userData.isEmpty());
        // The purchase token is registered with the stub store before the sync, so the sync refers
        // to a purchase the backend knows.
        AppRun.backend().addStorePurchase("purchase-token");
        String synced = network.getUserService().syncPurchaseData(sta.subscriptionSyncEndpointAndroid,
                new PurchaseSyncPostModel(config.subscriptionIdsAndroid.get(0), "purchase-token", "de.echo.newsapp")).blockingGet();
        assertFalse(synced.isEmpty());

        // The second politik card is the premium one, which the first test asserts; it is refused
        // without the cookie and served with it.
        String premium = ressort("politik").ressorts.get(0).articleCards.get(1).articleUrl;
        assertEquals(401, article(premium, null));
        assertEquals(200, article(premium, userData));
    }

    private String url(ENDPOINT endpoint) {
        return firebase.getEndpointUrlSync(endpoint, "sta");
    }

    private RootRessort ressort(String ids) {
        return RessortTransformer.transform(json, network.getRessortService().getRessort(url(ENDPOINT.RESSORT), ids).blockingGet());
    }

    /**
     * The term is appended directly to the search endpoint URL, and the call runs synchronously;
     * Retrofit's body() is null for a non-2xx answer.
     */
    private RootRessort search(String term) throws Exception {
        return RessortTransformer.transform(json, network.getSearchService().searchFor(url(ENDPOINT.SEARCH) + term).execute().body());
    }

    /**
     * Builds the login body for the test account with the given password, taking client and app
     * ids from the Firebase config.
     */
    private LoginPostModel login(String password) {
        return new LoginPostModel(config.clientId, config.clientSecret, "password", "abo@example.com", password, "", null, config.appId, false);
    }

    /**
     * Uses the module's OkHttp client directly and returns only the status code;
     * try-with-resources closes the response.
     */
    private int article(String url, String userData) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (userData != null) {
            request.header("Cookie", "userData=" + userData);
        }
        try (Response response = network.getOkHttpClient().newCall(request.build()).execute()) {
            return response.code();
        }
    }

    /**
     * Returns 200 whenever the call throws no HttpException, not the real status, and lets any
     * other exception propagate.
     */
    private static int httpCode(Runnable call) {
        try {
            call.run();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    /**
     * Keeps the order of the answer, so comparisons with List.of also check ordering.
     */
    private static List<String> ids(List<Ressort> ressorts) {
        List<String> ids = new ArrayList<>();
        for (Ressort ressort : ressorts) {
            ids.add(ressort.id);
        }
        return ids;
    }
}
