/*
 * Shows a scrollable catalog of games and a detail page for the chosen game, from which the user
 * can order it or send it to a phone number as a gift. Four parallel arrays hold each game's
 * title, description, order code and icon name, all indexed by selectedIndex. handleKey moves the
 * selection, switches between the list and detail pages and starts short scroll flings on the
 * detail text; paint draws the page that showingDetail names and advances any running fling.
 * Ordering runs as a chain of dialogs: handleKey opens a kind-1 menu, handleCommand acts on dialog
 * choices, onCommand takes the phone-number text box result and onDialogResult reports the
 * outcome. Key handling and paint share the fling state under lock.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Catalog of available games.
 * Provides functionality to order and send them as gift.
 */
public final class GameCatalogScreen extends GameScreen {
    /**
     * Owning MIDlet; it supplies the banner fonts, showOrderDialog, the text box and
     * setScreenState used below.
     */
    private final ContentSmsMidlet app;
    /**
     * Font for list rows and the detail label: outroBanner's tinted(0) variant, built once here.
     */
    private final BitmapFont font;

    /**
     * True while the detail page is shown. paint copies it into a local once per frame so a single
     * frame never mixes the two layouts.
     */
    private volatile boolean showingDetail;
    /**
     * Height of the bottom soft-key bar, 1.5 glyph heights: a 16-pixel font gives 24, and
     * bottomTextOffset (a quarter glyph, 4 there) sets the label baseline inside it.
     */
    private final int bottomBarHeight;
    private final int bottomTextOffset;
    /**
     * Y where the bottom bar starts; list rows starting at or below it are skipped, and selection
     * scrolling keeps the selected row above it.
     */
    private final int bottomBarTop;
    /**
     * Pixels between the 40-pixel header and the bottom bar, e.g. 320 - 24 - 40 = 256 on a
     * 320-pixel-high screen.
     */
    private final int listViewportHeight;
    /**
     * Index into all four game arrays. paint treats -1 as no selection and hides the Info button;
     * handleKey then picks a row from the scroll position instead of stepping.
     */
    private volatile int selectedIndex;
    /**
     * Full list height at 50 pixels per row, so 27 games give 1350; compared with
     * listViewportHeight to decide whether the list scrollbar is drawn.
     */
    private final int listContentHeight;

    /**
     * List scroll in pixels; row i is drawn at 40 - scrollOffset + i * 50, and handleKey changes
     * it only to bring the selected row into view.
     */
    private volatile int scrollOffset;

    /**
     * Label widths are measured in outroBanner and each button adds 10, giving 5 pixels of padding
     * on each side since labels are drawn at x 5.
     */
    private final int backLabelWidth;
    private final int backButtonWidth;

    private final int infoLabelWidth;
    private final int infoButtonWidth;

    private final int orderLabelWidth;
    private final int orderButtonWidth;

    /**
     * Width of the "Zamów za DARMO!" label in font, used only to centre that label in the detail
     * box.
     */
    private final int freeLabelWidth;
    /**
     * Top offset that centres one glyph row inside the 40-pixel detail box and header; a 16-pixel
     * font gives 12.
     */
    private final int freeLabelY;

    /**
     * Width of the grey detail box: it starts at x 55 and stops 5 pixels from the right edge,
     * hence screenWidth - 60.
     */
    private final int detailTextWidth;
    /**
     * Offset centring the label inside that box; a 180-pixel box and a 100-pixel label give 40.
     */
    private final int detailTextX;

    /**
     * Scrollable description for the detail page. toggleDetail builds a new one on each opening
     * and leaves the old one in place on closing.
     */
    private volatile ScrollableTextPanel detailPanel;
    /**
     * listViewportHeight - 50: the panel starts at y 90, 50 below the list top at 40, so its
     * viewport ends exactly at bottomBarTop.
     */
    private final int detailViewportHeight;

    // used for inertial scrolling
    private Object lock = new Object();
    /**
     * Committed detail scroll offset in pixels, zero or negative in normal use; negative values
     * move the text up. paint clamps each committed value to no lower than detailViewportHeight -
     * detailPanel.height and then no higher than 0. Guarded by lock.
     */
    private int detailScroll;
    /**
     * End time of the running fling in the scaled clock, or 0 when none is running; handleKey
     * starts a new fling only while it is 0.
     */
    private long flingEndTime = 0;
    /**
     * Fling direction: true adds 40 pixels to detailScroll, moving the text down to reveal earlier
     * lines; false subtracts 40.
     */
    private boolean flingUp;

    // order handling
    private Dialog dialog;
    /**
     * Gift recipient, read from the text box and then normalised. A non-null value marks the
     * pending order as a gift for onDialogResult; it is also kept after an invalid entry so the
     * text box can be refilled with it.
     */
    private String phoneNumber;

    /**
     * One icon per iconNames entry; entries stay null when loadImageOrNull returns null, and paint
     * checks for that before drawing.
     */
    private Image[] itemIcons;

    /**
     * Gradient buffers for the dark list scrollbar; detailScrollbarImages is the light variant
     * drawn over the black detail background.
     */
    private final int[][] scrollbarImages;
    private final int[][] detailScrollbarImages;

    /**
     * Titles for the list rows and the detail header. The index of each entry must match
     * gameDescriptions, gameCodes and iconNames, so adding or reordering a game means changing all
     * four arrays the same way.
     */
    private String[] gameTitles = new String[]{
        "Diamenty Atlantydy",
        "Owocowe Bąbelki",
        "Zwierzaki Atakują",
        "Operacja Rzeka",

        "Roślinki vs Duchy",
        "Magiczny Totem",
        "Wojna Czołgów",
        "Bombki Mikołaja",

        "Odpicuj Furę",
        "Diamenty",
        "Magiczna Rybka",
        "MissWapster",
        "Pyton Super Wąż",
        "SuperDetektor",
        "Moja Rybka",
        "PiardoFon",
        "Kreatorka Mody",
        "Żywa Woda",
        "Wojownicy z Ulicy",
        "MobiŚciąga",

        "Data Śmierci",
        "Strip Rentgen",
        "Rentgen",

        "Prezentofon",
        "Wuwuzela",
        "Test Zdrady",
        "Roślinki vs Robale",
    };

    /**
     * Descriptions shown in the detail panel; toggleDetail appends the order prompt after a blank
     * line.
     */
    private String[] gameDescriptions = new String[]{
        "Jedna z najlepszych gier dekady powraca w niesamowitej fabularnej odsłonie! Dzięki Twojej wyjątkowej zdolności do wyłuskiwania drogich kamieni masz okazję uczestniczyć w ściśle tajnej ekspedycji. Wraz z archeologiem Archi przemierzysz cały świat w poszukiwaniu fragmentów mapy wskazującej drogę do... zaginionej Atlandyty! Wielka przygoda czeka na Ciebie, wystarczy zainstalować grę :)",
        "Bąbelki od wielu lat cieszą ludzi i nigdy się nie nudzą. Czym nasza wersja różni się od innych tego typu gier? Po pierwsze - jest naprawdę KOLOROWA. Nie można oderwać wzroku! Po drugie - oferujemy Ci aż trzy tryby rozgrywki oraz wiele urozmaiceń, których nie znajdziesz u konkurencji - czaszki, supermoce, ranking... trofea! A po trzecie - nasza gra jest ZA DARMO! Tak, tak, to nie żart, to wszystko dzieje się naprawdę. Pobierz Bąbelki już teraz!",
        "Już nie tylko zajączek jest wkurzony. Także skunks, królik, żółw i jeżyk oraz wiewióra mają ochotę przyfasolić niedźwiedziowi! Zwierzaki w lesie podnoszą głowy! Podnoszą, patrzą z tęsknotą w niebo i marzą o tym, żeby polecieć wysoko do góry, a potem spaść z impetem prosto na głowy cholernych, panoszących się wszędzie misiów. Pomóż zwierzakom osiągnąć spokój w lesie, a przy okazji zapewnij sobie bombową zabawę!",
        "To chyba Nil... albo Amazonka! Nie wiadomo, gdzie są jej źródła, bo nikt tam jeszcze nie dotarł. Rzeka patrolowana jest przez przyjaznych Indian w swoich kanoe, które nazywają dla niepoznaki Apache, Black Hawk, Schleswig-Holstein... No i jesteś Ty, w środku swojego samolotu turystycznego PZL MUCHA przypadkiem wyposażonego w szybkostrzelne działka. Z jakiego powodu się tu znajdujesz? Też nie wiadomo. Jedno jest pewne - u celu czeka odpowiedź na te i inne pytania!",

        "Być może nikt Ci tego nie powiedział, ale tak jest: ta walka trwa już od stuleci i nie chce się zakończyć. Roślinki każdego dnia muszą bronić się przed głupimi duchami. Główny strateg Zielonych, czyli kaktus Kakto, jest zmęczony walką i szuka następcy. Zostań nim! Może Tobie uda się zakończyć wojnę, wypędzić duchy z krainy roślinek, zaprowadzić porządek, spokój i harmonię oraz sprawić, że pomidory znów będą smakować jak dawniej!",
        "Ponad SZEŚĆ TYSIĘCY ZŁ za uncję! Tak się przedstawia obecnie cena złota na rynkach. Chyba warto go trochę poszukać? W Magicznym Totemie na każdej planszy stoi złoty posążek - tytułowy Totem. Musisz go tylko zdobyć - ostrożnie, pomalutku usuwając niepotrzebne elementy z planszy. Pobierz za darmo Magiczny Totem, a jeszcze dziś wieczór będziesz OBRZYDLIWIE BOGATY...",
        "Już teraz możemy powiedzieć to wprost - najwspanialsza gra roku 2011! Dajemy Ci coś, czego nie potrafi zapewnić rzekomo potężna ewolucja, dajemy Ci coś o czym każdy śni po nocach - zamieniamy Cię w CZOŁG! Pobierz grę, wystaw lufę, zakasaj gąsienice i rusz do wspaniałej walki pancernej o losy Europy i świata.",
        "Specjalnie dla Was Święty Mikołaj przygotował niespodziankę i obiecał, że NIE BĘDZIE PREZENTÓW, dopóki mu nie pomożesz! Fajnie, co? Nie dość, że sprzątanie pokoju, że mycie okien, trzepanie dywanów, świąteczne zakupy, pomoc w kuchni, dekorowanie choinki, to jeszcze trzeba pomóc Dziadowi... Co jest do zrobienia? Porządki w bombkach! Na pewno będzie kolorowo, będzie świątecznie i... no po prostu BOMBASTYCZNIE! Pobierz grę i zacznij Święta!",

        "Co robić by dziewczęta smukłe i godziwie obdarzone przez naturę częściej patrzyły na Ciebie przychylnym wzrokiem? Odstaw kaszlaka na śmietnik (najlepiej po zmroku) i kopsnij się na wózek marzeń. Od dzisiaj tuning to Twoje drugie imię, a pierwsze - LANS! Niech producenci aluminium liżą Ci stopy, a fabryka laminatu stanie pod Twoim domem. Stwórz taką furkę by Colin błagał Cię o kluczyki. Zostań władcą szos, pogromcą zakrętów i postrachem serpentyn! Oprócz tej gry NIC więcej do życia Ci nie potrzeba! Cały świat motoryzacji zamknęliśmy w tej jednej aplikacji!",
        "Diamonds are men's best friends - w wolnym tłumaczeniu oznacza to: Człowieku ratuj się! Nigdy już nie przestaniesz grać! Diamenty to rozrywka ostateczna, prosta i niegłupia zarazem. Na czym to polega? Na tym do czego tak nie mogła zagonić Cie mama - układaniu! Tylko tyle i aż tyle! Przygotowaliśmy dla Ciebie dwa typy rozgrywki - normalny i... nienormalny czyli czasowy. Jeśli chcesz poznać je lepiej - zagraj!",
        "Wspaniały magiczny staw czeka na Twoje rozkazy. Tu wszystko możesz wyczarować, zaczarować, a na pewno nic nie może Cię ROZczarować! Pobierz grę i zobacz, że magia istnieje naprawdę. Tylko od Ciebie zależy jaki świat stworzysz. Ty tu czarujesz :)",
        "Dziewczyny, to gra specjalnie dla nas! Przygarnij na komórkę swoją własną Miss, a potem towarzysz jej na każdym kroku życia - karm, chodź razem z nią na zakupy, szukaj pracy, doskonal umiejętności i wykonuj rozmaite zadania, dzięki którym Twoja Miss będzie lepsza! NOWOŚĆ! W najnowszej wersji gry możesz zagrać w sieci. Sprawdź jak wyglądają inne MISSki, wygrywaj konkursy piękności!",
        "Twój najlepszy przyjaciel powrócił! Wygłodniały, zabiedzony, ale wciąż z tym samym błyskiem w oku. Pyton. Super Wąż. Jest tu i znowu chce się bawić. Chce zajadać jabłka, biegać... sorry - sssunąć po ogrodzie, wyginać się na lewo i prawo. Przygarnij Pytona zupełnie za darmo. Zostaw wszystkie nudne zajęcia i oddaj się prokrastynacji! (łac.: zabawa wężem)",
        "Pobierz ZA DARMO detektor, który odmieni Twoją komórkę i Twoje życie. SuperDetektor to aplikacja dostępna do tej pory tylko agencjom wywiadowczym. Po raz pierwszy w historii udostępniona cywilom. Wyposażymy Cię w: Wykrywacz kłamstw, Alkomat, Miernik Smrodu, Skaner Zjawisk Paranormalnych, Analizator oddechu, Tester MIŁOŚCI, Daktyloskop oraz... SEKS-Test! Aż osiem samodzielnych aplikacji w jednej. I to za darmo! Szaleństwo! Ściągnij SuperDetektor, zdobywaj bezkarnie poufne informacje. Szybko, nim zrobią to Twoi znajomi!!!",
        "Akwarium w Twoim telefonie! Gratulacje! Właśnie w spadku otrzymujesz niewielki staw, gdzie będziesz hodować rybki. To świetna zabawa - opiekuj się rybami, karm, urządzaj dla nich dno, a w wolnych chwilach - wędkuj :)",
        "Zabaw sie z Piardofonem! Dzięki naszej aplikacji zrobisz znajomym wspaniałe psikusy! Żarty, nie bedą może wyszukane ale za to śmieszne! A o to przecież chodzi! Piardofon wspaniale pierdzi, beka a czasem puści nawet pawia! Może to zrobić z ukrycia! Wystarczy, że ustawisz czas po jakim odtworzy wybrany dźwięk! Wystarczy teraz położyć telefon i czekać na efekty! NOWOŚĆ! Wprowadziliśmy możliwość wysyłania pierdzących MMSów! Aby wysłać komuś wybranego piarda, po prostu podaj jego numer! Będzie w szoku!",
        "Wejdź w kolorowy świat mody, pełen blichtru, błysku fleszów i sławy. Od dzisiaj wszystko Twoje marzenia ciuchowe mogą się spełnić jak za dotknięciem czarodziejskiej różdzki! Możesz tworzyć dowolną ilość wyśnionych kreacji, na tysiące sposobów modyfikować każdą część ubioru, tworzyć dowolne makijaże, zmieniać opaleniznę modelek... A to dopiero początek! Wystawiaj swoje kreacje do rywalizacji z innymi kreatorkami, sprzedawaj swoje ciuchy i zarabiaj na tym kasę, rozmawiaj z graczami oraz zdobywaj TROFEA! Możliwości gry są praktycznie nieograniczone, więc już teraz rozpocznij swoją wielką przygodę z modą, a kto wie, może to właśnie Ty zostaniesz największą kreatorką mody XXI wieku?",
        "Żywa woda ma naprawdę niesamowite możliwości, postawi na nogi Twojego skostniałego Androida. Zobacz jak może zmienić się Twój telefon - jak za dotknięciem czarodziejskiej różdzki ekran rozbłyśnie się feerią barw i zacznie przyjemnie falować z każdym dotykiem, a od czasu do czasu spadną nań krople deszczu! Tylko z naszą aplikacją Twoje tapety zyskają nie trzeci, a czwarty wymiar - staną się cudownie animowane!",
        "Wojownicy z Ulicy to gra oficjalnie zatwierdzona przez Ministerstwo Reedukacji jako najlepszy wentyl bezpieczeństwa. Gdy dostajesz szału bo nauczyciel, bo mama, bo kanar, bo kelner, bo cokolwiek - daj upust swoim emocjom w grze! Stwórz postać podobną do siebie, wyjdź na ulicę i zacznij naparzać innych. Ustawki nigdy nie były tak łatwe! Twój cel to wychować wojownika niezwyciężonego, przed którym drżą pylony Mostu Siekierkowskiego i silosy Zakładów Petrochemii Płock. Więc co? Koniec tej gadki, czas zakasać rękawy i obić komuś... przekonać kogoś do swoich racji!",
        "Oddajemy w Twoje ręce potężne narzędzie oznaczające definitywny koniec Twoich bolączek z językiem polskim. Dzięki MobiŚciądze będziesz mieć więcej czasu dla siebie. Aplikacja zapewnia Ci kompleksową wiedzę nie tylko z zakresu obowiązkowych książek (streszczenia!), ale również ich autorów (biografie), epok i motywów literackich. Pozostaje nam życzyć Ci samych pozytywnych ocen, oczywiście zdobytych dzięki MobiŚciądze!",

        "Upływa szybko życie, za dzień, za rok, za chwilę... No właśnie, kiedy dokładnie? Chyba każdy chciałby poznać tę najważniejszą (a niewątpliwie ostatnią) datę w swoim życiu. Czy trzeba iść do wróżki? A może do jasnowidza? Nic z tych rzeczy! Wypełnij ten wyjątkowy TEST ŚMIERCI. Nie ma obecnie lepszej metody by poznać odpowiedź na pytanie ile czasu Ci jeszcze zostało. Odpowiedz na kilkanaście specjalistycznych pytań i poznaj prawdę o SOBIE. Ona tu jest, musisz ją tylko odsłonić... Twoja DATA ŚMIERCI.",
        "Zrób zdjęcie Strip Rentgenem i zobacz co znajomi noszą pod ubraniem ;). Już nic się nie ukryje przed Twoim wzrokiem! Pokaż znajomym, że wiesz, co ukrywają przed światłem. Będą zszokowani! Dodaliśmy 'filtry' fotograficzne wykrywające broń, implanty, bieliznę i wiele innych. Wykorzystaj je i strzelaj odjechane fotosy!",
        "Rentgen w Twoim telefonie! Chcesz zabłysnąć w towarzystwie?! Już teraz zmień za DARMO swoją komórkę w Rentgen! Prześwietlaj swoich znajomych! Bedą wprost zszokowani! Dodaliśmy nowe super zdjęcia! Śruby w kolanie, pęknięte kości, czipy w głowie i wiele więcej! Sprawdź teraz, wspaniała zabawa i ubaw gwarantowane!",

        "Nareszcie koniec rozterek! Koniec z nieprzespanymi nocami, koniec z nadkwasotą, już dość! Nie musisz nigdy więcej zastanawiać się jaki prezent wybrać bliskim. Prezentofon to aplikacja wyposażona niemalże w sztuczną inteligencję, która za pomocą skomplikowanych równań zaproponuje idealnie skrojony prezent dla wybranej przez Ciebie osoby. Odpowiedz na kilka pytań dotyczących tego, kogo chcesz obdarować, a po chwili otrzymasz szczegółową propozycję.",
        "Dżambo! (afr.: cześć!) Jestem Twoją wuwuzelą. Przyjechałam prosto z RPA do braci z Polska. Będę służyć Ci dzień i noc, będę dawać jedyne niepowtarzalne wuwuzelowe dźwięki, najgłośniejsze na świecie! Noś mnie zawsze ze sobą, dmuchaj we mnie na meczach, urodzinach, stypach, w chwilach uniesień towarzyskich, albo po prostu zawsze!",
        "Zdrada to poważna sprawa, więc lepiej nie pozostawiać jej domysłom i poszlakom. Lepiej poradzić się specjalisty. Tak się przypadkowo składa, że mieliśmy doskonałego specjalistę od zdrady. Już nie mamy, bo zaszyliśmy go w specjalnej aplikacji. Pobierz ją teraz, za darmo, a specjalista przy pomocy zestawu specjalistycznych pytań bezbłędnie sprawdzi czy Twój partner to... ZDRAJCA!",
        "Być może nikt Ci tego nie powiedział, ale tak jest: ta walka trwa już od stuleci i nie chce się zakończyć. Roślinki każdego dnia muszą bronić się przed głupimi robalami. Główny strateg Zielonych, czyli kaktus Kakto, jest zmęczony walką i szuka następcy. Zostań nim! Może Tobie uda się zakończyć wojnę, wypędzić robale z krainy roślinek, zaprowadzić porządek, spokój i harmonię oraz sprawić, że pomidory znów będą smakować jak dawniej!",
    };

    /**
     * Order codes inserted between '#' markers in the order message; the trailing numbers are the
     * array indexes.
     */
    private String[] gameCodes = new String[]{
        "WYSPA",//0
        "OWOC",//1
        "ATAK",//2
        "RZEKA",//3

        "DUCHY",//4
        "TOTEM",//5
        "WOJNA",//6
        "BOMBKI",//7

        "FURA",//8
        "DIAMENT",//9
        "RMAGICZNA",//10
        "MISS",//11
        "PYTON",//12
        "SUPER",//13
        "RYBKA",//14
        "PIARD",//15
        "MODA",//16
        "WODA",//17
        "WALKA",//18
        "BRYK",//19

        "SMIERC",//20
        "XRTG",//21
        "RTG",//22

        "PREZENT",//23
        "WUWU",//24
        "ZDRADA",//25
        "ROBALE",//26
    };

    /**
     * Resource names passed to loadImageOrNull, one per game in the same order as gameTitles.
     */
    private String[] iconNames = new String[]{
        "as26",//0
        "as20",//1
        "as21",//2
        "as23",//3

        "as18",//4
        "as16",//5
        "as15",//6
        "as25",//7

        "as05",//8
        "as06",//9
        "as14",//10
        "as00",//11
        "as17",//12
        "as08",//13
        "as03",//14
        "as01",//15
        "as10",//16
        "as22",//17
        "as09",//18
        "as13",//19

        "as11",//20
        "as04",//21
        "as02",//22

        "as19",//23
        "as07",//24
        "as12",//25
        "as24",//26
    };

    /**
     * Derives every layout size from outroBanner's glyph height and label widths, so later fields
     * depend on earlier ones and the assignment order matters; all icons and both scrollbar
     * gradients are loaded up front.
     */
    public GameCatalogScreen(final GameView view) {
        super(view, 240, 320);
        this.app = view.midlet;
        font = app.outroBanner.tinted(0);

        showingDetail = false;
        selectedIndex = 0;

        bottomBarHeight = app.outroBanner.glyphHeight * 3 / 2;
        bottomTextOffset = app.outroBanner.glyphHeight / 4;
        bottomBarTop = screenHeight - bottomBarHeight;
        // Subtracting the 40-pixel header leaves the height of the scrolling list area.
        listViewportHeight = bottomBarTop - 40;
        listContentHeight = gameTitles.length * 50;
        // Worked example: with listViewportHeight 256 the detail text gets 206 pixels, from y 90
        // down to 296.
        detailViewportHeight = listViewportHeight - 50;
        
        backLabelWidth = app.outroBanner.getStringWidth("Wróć");
        backButtonWidth = backLabelWidth + 10;

        infoLabelWidth = app.outroBanner.getStringWidth("Info/Zamów");
        infoButtonWidth = infoLabelWidth + 10;

        orderLabelWidth = app.outroBanner.getStringWidth("Zamów");
        orderButtonWidth = orderLabelWidth + 10;

        freeLabelWidth = font.getStringWidth("Zamów za DARMO!");
        freeLabelY = (40 - font.glyphHeight) / 2;
        detailTextWidth = screenWidth - 10 - 50;
        // Relative to the box's left edge; paint adds 55 to place the label on screen.
        detailTextX = (detailTextWidth - freeLabelWidth) / 2;

        // Icons are loaded once and indexed by game, so paint never loads them per frame.
        itemIcons = new Image[iconNames.length];
        for (int i=0 ; i<iconNames.length ; i++){
            itemIcons[i] = ContentSmsMidlet.loadImageOrNull(iconNames[i]);
        }

        // Both calls use the same size and start arguments and differ only in the two colours,
        // translucent black versus translucent white.
        scrollbarImages = ContentSmsMidlet.createGradientBuffers(4, 0, 0x77000000, 0xCC000000);
        detailScrollbarImages = ContentSmsMidlet.createGradientBuffers(4, 0, 0x77FFFFFF, 0xCCFFFFFF);
    }

    /**
     * Called with the outcome of a send started by showOrderDialog; replaces the current dialog
     * with a kind-3 notice whose failure text depends on whether a gift was pending.
     */
    public final void onDialogResult(final boolean success) {
        if (phoneNumber != null){
            dialog = Dialog.createWithKind(view, 3,
                success ?
                "Udało się! Link do aplikacji zostanie niebawem dostarczony" :
                "Nie udało się wysłać prezentu :(",
                Dialog.okOptions);
            // Clearing the number here means a later order for oneself is not reported with the
            // gift message.
            phoneNumber = null;
        } else {
            dialog = Dialog.createWithKind(view, 3,
                success ?
                "Udało się! Link do aplikacji zostanie niebawem dostarczony" :
                "Nie udało się zamówić :(",
                Dialog.okOptions);
        }
        // Shows the result notice; closing it reaches handleCommand case 3, which clears the
        // dialog.
        view.setEffect(dialog);
    }

    /**
     * Handles the phone-number text box: OK validates and sends the gift, any other command
     * cancels. Every branch ends with dialog either a new notice or the EMPTY_EFFECT marker.
     */
    public final void onCommand(final Command command) {
        // Remembered before any change so the final step can tell whether an effect needs
        // replacing.
        final boolean hadDialog = dialog != null;
        // Returns the display to the game view before any dialog is shown on it.
        view.show();
        if (command == view.okCommand){
            // Trimmed so surrounding spaces from typing do not fail isPhoneNumber.
            phoneNumber = view.textBox.getString().trim();
            if (ContentSmsMidlet.isPhoneNumber(phoneNumber)){
                // Numbers without a leading '+' get the +48 prefix: "601234567" becomes
                // "+48601234567", while "+48601234567" is kept as typed.
                if (phoneNumber.charAt(0) != '+'){
                    phoneNumber = "+48" + phoneNumber;
                }
                // The message body is the recipient, a colon and the order text, e.g.
                // "+48601234567:J2MEORDER#WYSPA#GRA2048" followed by partnerPrefix; the order for
                // oneself in handleCommand uses the same text without the recipient part.
                app.showOrderDialog("Wysyłam prezent...",
                    String.valueOf((730838369 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
                    phoneNumber+":J2MEORDER#"+gameCodes[selectedIndex]+"#GRA2048"+app.partnerPrefix,
                    "Nie udało się, spróbować jeszcze raz?");
                // EMPTY_EFFECT marks that showOrderDialog has taken over the display, so no dialog
                // is set as the view effect below.
                dialog = GameView.EMPTY_EFFECT;

            } else {
                // Kind 2 routes the OK press to handleCommand, which reopens the text box
                // prefilled with the rejected number.
                dialog = Dialog.createWithKind(view, 2,
                    "Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)",
                    Dialog.okOptions);
            }
        } else {
            // Cancelling drops the pending gift so a later result is reported as an order for
            // oneself.
            phoneNumber = null;
            dialog = GameView.EMPTY_EFFECT;
        }
        // The marker is turned back into null so handleCommand and handleKey never see it as a
        // real dialog.
        if (dialog == GameView.EMPTY_EFFECT){
            dialog = null;
        } else if (dialog != null || hadDialog){
            view.setEffect(dialog);
        }
    }

    /**
     * Acts on the choice made in the current dialog, dispatching on the kind given when it was
     * created. Requires dialog to be non-null, since its kind is read first.
     */
    public final void handleCommand(final Object source) {
        switch (dialog.kind) {
            case 1:
                // order menu: order for self, send as gift, cancel
                switch (dialog.getSelectedIndex()) {
                    // Index 0 is the first menu option; the three indexes follow the option order
                    // built in handleKey.
                    case 0:
                        app.showOrderDialog("Zamawiam...",
                            String.valueOf((730838369 - ContentSmsMidlet.keyOffset) / ContentSmsMidlet.keyDivisor),
                            "J2MEORDER#"+gameCodes[selectedIndex]+"#GRA2048"+app.partnerPrefix,
                            "Nie udało się, spróbować jeszcze raz?");
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    // Sending a gift first removes the menu effect, then opens the text box
                    // prefilled with any previously entered number; onCommand continues from
                    // there.
                    case 1:
                        view.setEffect(null);
                        app.showTextBox();
                        view.textBox.setString(phoneNumber);
                        dialog = GameView.EMPTY_EFFECT;
                        break;
                    // Cancel and any unknown index leave dialog null, so the final step clears the
                    // view effect.
                    case 2:
                        dialog = null;
                        break;
                    default:
                        dialog = null;
                        break;
                }
                break;
            // The text box is reopened with the rejected number so the user can correct it instead
            // of retyping.
            case 2:
                // invalid phone number, ask again
                view.setEffect(null);
                app.showTextBox();
                view.textBox.setString(phoneNumber);
                dialog = GameView.EMPTY_EFFECT;
                break;
            // Result notices from onDialogResult only need closing.
            case 3:
                dialog = null;
                break;
            default:
                dialog = null;
                break;
        }
        // After showOrderDialog or the text box has taken over, the view effect is left untouched
        // and the marker is dropped.
        if (dialog == GameView.EMPTY_EFFECT){
            dialog = null;
            return;
        }
        // Either shows a new dialog or, when dialog is null, removes the current effect.
        view.setEffect(dialog);
    }

    /**
     * Key codes -1 and -2 move or scroll, -5 and -6 confirm, -7 goes back; returns false on every
     * path.
     */
    public final boolean handleKey(final int type, final int keyCode) {
        // -1: up, -2: down
        if (keyCode == -2 || keyCode == -1){
            // Movement reacts to any event type except 1, while the confirm and back keys below
            // react only to type 0.
            if (type != 1){
                if (!showingDetail){
                    // With no selection, down picks the row at 25 pixels below the visible top and
                    // up the row 25 pixels above the visible bottom: scrollOffset 120 gives 145 /
                    // 50 = row 2 going down, or (120 + 231) / 50 = row 7 going up with a 256-pixel
                    // viewport.
                    if (selectedIndex == -1){
                        selectedIndex = (scrollOffset + (keyCode == -2 ? 25 : (listViewportHeight - 25))) / 50;
                    } else {
                        // Stepping wraps around: up from 0 gives (0 - 1 + 27) % 27 = 26, down from
                        // 26 gives 0; adding the length keeps the dividend non-negative.
                        selectedIndex = (selectedIndex + (keyCode == -2 ? 1 : -1) + gameTitles.length) % gameTitles.length;
                    }

                    // Row position on screen, 40 being the bottom of the header.
                    final int selectedItemY = 40 - scrollOffset + selectedIndex*50;
                    // A row above the header is scrolled to exactly its top; this leaves
                    // scrollOffset at selectedIndex * 50.
                    if (selectedItemY < 40){
                        scrollOffset -= 40 - selectedItemY;
                    }
                    // A row reaching the bottom bar is scrolled so its bottom meets bottomBarTop:
                    // wrapping to row 26 from scroll 0 gives y 1340 and adds 1340 + 50 - 296 =
                    // 1094 when bottomBarTop is 296.
                    if (selectedItemY + 50 >= bottomBarTop){
                        scrollOffset += selectedItemY + 50 - bottomBarTop;
                    }
                    redrawToken = new Object();
                } else {
                    // The lock keeps paint from reading a half-written fling start.
                    synchronized (lock){
                        // Up starts a fling only when the text is scrolled below its top
                        // (detailScroll under 0); either key starts one while detailScroll is
                        // above its lowest allowed value. A key press during a running fling is
                        // ignored.
                        if (flingEndTime == 0 && ((keyCode == -1 && detailScroll < 0) ||
                                (detailScroll > detailViewportHeight - detailPanel.height))){
                            flingUp = (keyCode == -1);
                            // A fling lasts 200 ms in the same scaled clock as now.
                            // updateAndDraw reads the start time back as flingEndTime - 200.
                            flingEndTime = scaleTime(app.elapsedPlayMillis()) + 200;
                            redrawToken = new Object();
                        }
                    }
                }
            }
            return false;
        }
        // -5: fire, -6: left soft key
        if(
            (keyCode == -5 || keyCode == -6) &&
            type == 0
        ){
            // Confirm in the list opens the detail page of the selected row; with no selection it
            // does nothing.
            if (!showingDetail){
                if (selectedIndex != -1){
                    toggleDetail();
                    redrawToken = new Object();
                }
            } else {
                // Confirm on the detail page opens the kind-1 order menu; the option order sets
                // the indexes handled in handleCommand.
                view.setEffect(dialog = Dialog.createWithKind(view, 1,
                    "Zamów sobie albo sprezentuj komuś, za DARMO!",
                    new String[] {"Zamów sobie", "Wyślij prezent", "Innym razem"}));
            }
            return false;
        }
        // -7: right soft key
        if(keyCode == -7 && type == 0){
            // Back from the list hands control to the app with screen state 3; back from the
            // detail page returns to the list.
            if (!showingDetail){
                redrawToken = new Object();
                app.setScreenState(3);
            } else {
                toggleDetail();
                redrawToken = new Object();
            }
            return false;
        }
        return false;
    }

    /**
     * Switches between list and detail pages, resetting the detail scroll each time so a reopened
     * description starts at its top.
     */
    private void toggleDetail() {
        synchronized (lock){
            detailScroll = 0;
        }        
        if (!showingDetail){
            // The panel sits at x 5, y 90 and is screenWidth - 10 wide; the description gets the
            // order prompt appended and is drawn in introBanner.
            detailPanel = new ScrollableTextPanel(view, 5, 90, screenWidth - 10,
                    gameDescriptions[selectedIndex] + "\n\nZamów za DARMO!\n", app.introBanner);
            // Set after detailPanel is assigned, so a paint that sees true also sees the new
            // panel.
            showingDetail = true;
        } else {
            showingDetail = false;
        }
    }

    /**
     * Draws the header, then either the list or the detail page, then the bottom bar. Returns true
     * only for frames drawn while a fling is still in progress.
     */
    public final boolean paint() {
        boolean needsRedrawing = false;
        if (visible){
            // Read once so every later branch in this frame agrees on the page.
            final boolean detailContent = this.showingDetail;
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x2E2E2E);
            graphics.fillRect(0, 0, screenWidth, 40);
            // The header shows the selected game's title on the detail page and the catalog title
            // on the list.
            app.outroBanner.drawText(graphics, detailContent ? gameTitles[selectedIndex] : "Super gierki!",
                    screenWidth >> 1, (40 - app.outroBanner.glyphHeight) >> 1, 2);
            beginFrame();
            if (!detailContent){
                // The clip keeps rows from drawing over the header and bottom bar.
                graphics.clipRect(0, 40, screenWidth, listViewportHeight);
                final int scroll = scrollOffset;
                // The local copy of selectedIndex shadows the field so the highlight stays
                // consistent for the whole frame.
                for(int selectedIndex = this.selectedIndex,
                    i=0, y = 40-scroll;
                    i<gameTitles.length ;
                    i++, y += 50
                ){
                    // Rows entirely above the header or starting at or below the bottom bar are
                    // skipped.
                    if (y + 50 < 40 || y >= bottomBarTop){
                        continue;
                    }
                    // Each row is a 48-pixel fill with a one-pixel light line at the top and a
                    // dark line at the bottom, giving the 50-pixel pitch.
                    graphics.setColor(selectedIndex == i ? 0xAAAAAA : 0xDDDDDD);
                    graphics.fillRect(0, y+1, screenWidth, 50-2);
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, y, screenWidth, 1);
                    graphics.setColor(0x777777);
                    graphics.fillRect(0, y+50-1, screenWidth, 1);
                    if (itemIcons[i] != null){
                        graphics.drawImage(itemIcons[i], 5, y+5, Graphics.LEFT | Graphics.TOP);
                    }
                    // Titles start at x 50, to the right of the icon drawn at x 5, and are centred
                    // vertically in the row.
                    font.drawText(graphics, gameTitles[i], 50, y + ((50-font.glyphHeight) >> 1), 0);
                }
                // The list scrollbar gets the positive list scroll and appears only when the rows
                // do not fit.
                if (listContentHeight > listViewportHeight){
                    ContentSmsMidlet.drawTiledPanel(graphics, listContentHeight, listViewportHeight, scroll,
                        screenWidth - 5, 40, 4, 4, scrollbarImages, 1);
                }
                resetClip();

                graphics.clipRect(0, bottomBarTop, screenWidth, bottomBarHeight);
                graphics.setColor(0x2E2E2E);
                graphics.fillRect(0, bottomBarTop, screenWidth, bottomBarHeight);
                // The left button is drawn only when a row is selected, matching handleKey, which
                // ignores confirm without a selection.
                if (selectedIndex != -1){
                    graphics.setColor(0);
                    graphics.fillRect(0, bottomBarTop, infoButtonWidth, bottomBarHeight);
                    app.outroBanner.drawText(graphics, "Info/Zamów", 5, bottomBarTop + bottomTextOffset, 0);
                }

                // Translating by the back button's left edge lets it be drawn with the same x 5
                // text offset as the left button; the translation is undone straight after.
                graphics.translate(screenWidth - backButtonWidth, 0);
                graphics.setColor(0);
                graphics.fillRect(0, bottomBarTop, backButtonWidth, bottomBarHeight);
                app.outroBanner.drawText(graphics, "Wróć", 5, bottomBarTop + bottomTextOffset, 0);
                graphics.translate(-(screenWidth - backButtonWidth), 0);

            } else {
                graphics.clipRect(0, 40, screenWidth, listViewportHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 40, screenWidth, listViewportHeight);
                graphics.setColor(0x00FF00);
                // A 40x40 square is filled behind the icon so the slot shows even when the icon is
                // null.
                graphics.fillRect(5, 45, 40, 40);
                if (itemIcons[selectedIndex] != null)
                    graphics.drawImage(itemIcons[selectedIndex], 5, 45, Graphics.LEFT | Graphics.TOP);
                graphics.setColor(0xDDDDDD);
                graphics.fillRect(55, 45, detailTextWidth, 40);
                font.drawText(graphics, "Zamów za DARMO!", 55 + detailTextX, 45 + freeLabelY, 0);

                // Local copy of the panel, then the scroll offset to use for this frame, worked
                // out under lock.
                ScrollableTextPanel panel = this.detailPanel;
                int scrollOffset;
                synchronized (lock){
                    scrollOffset = detailScroll;
                    // Once the fling time has passed, the full 40-pixel step is committed, clamped
                    // to the allowed range, and the fling is cleared.
                    if (flingEndTime != 0){
                        if (now > flingEndTime){
                            if ((scrollOffset = detailScroll + (flingUp ? 1 : -1) * 40) < detailViewportHeight - panel.height){
                                scrollOffset = detailViewportHeight - panel.height;
                            }
                            if (scrollOffset > 0){
                                scrollOffset = 0;
                            }
                            flingEndTime = 0;
                            detailScroll = scrollOffset;
                        } else {
                            needsRedrawing = true;
                            // Mid-fling the offset grows linearly with elapsed time: 100 ms after
                            // the start (flingEndTime - 200) the text has moved 40 * 100 / 200 =
                            // 20 pixels. Integer division truncates, so the first few milliseconds
                            // move nothing.
                            if ((scrollOffset = detailScroll + (flingUp ? 1 : -1) * 40 * (int)(200 - flingEndTime + now) / 200) <
                                    detailViewportHeight - panel.height){
                                // On reaching either bound, the position is committed and
                                // flingEndTime is set to now. The next frame then ends the
                                // fling and runs the clamps above.
                                scrollOffset = detailScroll = detailViewportHeight - panel.height;
                                flingEndTime = now;                                
                            } else if (scrollOffset > 0){
                                scrollOffset = detailScroll = 0;
                                flingEndTime = now;
                            }
                        }
                    }
                }
                resetClip();
                // The panel is clipped to its viewport starting at its own y, then shifted by the
                // negative or zero offset.
                graphics.clipRect(0, panel.y, screenWidth, detailViewportHeight);
                graphics.translate(0, scrollOffset);
                // The panel is marked visible on every frame it is drawn here.
                panel.visible = true;
                panel.draw(now, graphics);
                graphics.translate(0, -scrollOffset);
                // The detail scrollbar gets -scrollOffset because detail offsets are zero or
                // negative, whereas the list scrollbar takes a positive scroll.
                if (panel.height > detailViewportHeight){
                    ContentSmsMidlet.drawTiledPanel(graphics, panel.height, detailViewportHeight, -scrollOffset,
                        screenWidth - 5, 90, 4, 4, detailScrollbarImages, 1);
                }
                resetClip();

                // The detail page's bottom bar has the Zamów button on the left in place of
                // Info/Zamów and the same Wróć button on the right.
                graphics.clipRect(0, bottomBarTop, screenWidth, bottomBarHeight);
                graphics.setColor(0x2E2E2E);
                graphics.fillRect(0, bottomBarTop, screenWidth, bottomBarHeight);
                graphics.setColor(0);
                graphics.fillRect(0, bottomBarTop, orderButtonWidth, bottomBarHeight);
                app.outroBanner.drawText(graphics, "Zamów", 5, bottomBarTop + bottomTextOffset, 0);

                graphics.translate(screenWidth - backButtonWidth, 0);
                graphics.setColor(0);
                graphics.fillRect(0, bottomBarTop, backButtonWidth, bottomBarHeight);
                app.outroBanner.drawText(graphics, "Wróć", 5, bottomBarTop + bottomTextOffset, 0);
                graphics.translate(-(screenWidth - backButtonWidth), 0);

            }
            endFrame();
        }
        // false when the screen is not visible or no fling is mid-way.
        return needsRedrawing;
    }

}
