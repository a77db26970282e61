package an.program.mymoney;

public final class R {
    public static final class anim {
        public static final int appear=0x7f040000;
        public static final int disappear=0x7f040001;
    }
    public static final class array {
        public static final int budgets=0x7f070006;
        public static final int devises=0x7f070000;
        public static final int menuprincipal=0x7f070004;
        public static final int menuprincipaldesc=0x7f070005;
        public static final int stats=0x7f070001;
        public static final int statsdesc=0x7f070002;
        public static final int unitefreq=0x7f070003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int budgets=0x7f020000;
        public static final int comptes=0x7f020001;
        public static final int depenses=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int keymoney=0x7f020004;
        public static final int medit=0x7f020005;
        public static final int mmwbg=0x7f020006;
        public static final int recurring=0x7f020007;
        public static final int revenus=0x7f020008;
        public static final int statistiques=0x7f020009;
        public static final int transactions=0x7f02000a;
        public static final int transferts=0x7f02000b;
    }
    public static final class id {
        public static final int addtransaction=0x7f0a002e;
        public static final int budget=0x7f0a001b;
        public static final int budgetbar=0x7f0a0015;
        public static final int cancel=0x7f0a0005;
        public static final int compte=0x7f0a001a;
        public static final int custombudget=0x7f0a0002;
        public static final int date=0x7f0a000b;
        public static final int datefinrecurr=0x7f0a0011;
        public static final int empty=0x7f0a0029;
        public static final int enterbutton=0x7f0a0026;
        public static final int fin=0x7f0a0010;
        public static final int frequence=0x7f0a000e;
        public static final int fromaccount=0x7f0a001d;
        public static final int header=0x7f0a001f;
        public static final int headerapp=0x7f0a0021;
        public static final int headericon=0x7f0a0020;
        public static final int image=0x7f0a0022;
        public static final int ligneastuce=0x7f0a0014;
        public static final int lignebudget=0x7f0a0009;
        public static final int lignefrequence=0x7f0a000d;
        public static final int lignetitre=0x7f0a0018;
        public static final int lignetotalcomptes=0x7f0a0016;
        public static final int lignetries=0x7f0a0027;
        public static final int listentransaction=0x7f0a002f;
        public static final int menu=0x7f0a0023;
        public static final int menudesc=0x7f0a0024;
        public static final int message=0x7f0a002c;
        public static final int montant=0x7f0a0003;
        public static final int nom=0x7f0a0006;
        public static final int password=0x7f0a0025;
        public static final int recurrent=0x7f0a000c;
        public static final int recurring=0x7f0a002a;
        public static final int root=0x7f0a002b;
        public static final int save=0x7f0a0004;
        public static final int selection=0x7f0a0001;
        public static final int selectionbudget=0x7f0a000a;
        public static final int selectioncompte=0x7f0a0008;
        public static final int selectionfromcompte=0x7f0a0012;
        public static final int selectiontocompte=0x7f0a0013;
        public static final int selectionunitefreq=0x7f0a000f;
        public static final int titredetail=0x7f0a0019;
        public static final int toaccount=0x7f0a001e;
        public static final int totalcomptes=0x7f0a0017;
        public static final int tries=0x7f0a0028;
        public static final int unitefreq=0x7f0a001c;
        public static final int valdepart=0x7f0a0007;
        public static final int version=0x7f0a0000;
        public static final int widget=0x7f0a002d;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int addorupdatebudget=0x7f030001;
        public static final int addorupdatecompte=0x7f030002;
        public static final int addorupdatetransaction=0x7f030003;
        public static final int addorupdatetransfert=0x7f030004;
        public static final int budgetlist=0x7f030005;
        public static final int budgetrow=0x7f030006;
        public static final int comptelist=0x7f030007;
        public static final int compterow=0x7f030008;
        public static final int displaytransaction=0x7f030009;
        public static final int displaytransfert=0x7f03000a;
        public static final int list_item=0x7f03000b;
        public static final int main=0x7f03000c;
        public static final int mainlistrow=0x7f03000d;
        public static final int nodatagraph=0x7f03000e;
        public static final int passwordlogin=0x7f03000f;
        public static final int rapport=0x7f030010;
        public static final int rapportrow=0x7f030011;
        public static final int transactionlist=0x7f030012;
        public static final int transactionrow=0x7f030013;
        public static final int transactiontab=0x7f030014;
        public static final int transfertlist=0x7f030015;
        public static final int transfertrow=0x7f030016;
        public static final int voicerecognition=0x7f030017;
        public static final int widget_message=0x7f030018;
        public static final int widget_program=0x7f030019;
    }
    public static final class raw {
        public static final int montant=0x7f060000;
        public static final int nom=0x7f060001;
    }
    public static final class string {
        public static final int about=0x7f080051;
        public static final int addbudget=0x7f08002c;
        public static final int addbudgetdesc=0x7f080050;
        public static final int addcompte=0x7f08002b;
        public static final int addcomptedesc=0x7f08004f;
        public static final int addtransaction=0x7f08002d;
        public static final int addtransactiondesc=0x7f080052;
        public static final int addtransfert=0x7f080016;
        public static final int addtransfertdesc=0x7f080014;
        public static final int app_name=0x7f08001a;
        public static final int astucebudget=0x7f08003c;
        public static final int astucecompte=0x7f08003b;
        public static final int astucemenu=0x7f080042;
        public static final int astucetransaction=0x7f08003d;
        public static final int astucetransfert=0x7f080018;
        public static final int budget=0x7f080032;
        public static final int cancel=0x7f08004c;
        public static final int compte=0x7f080031;
        public static final int comptestimechart=0x7f080037;
        public static final int comptestimechartx=0x7f080038;
        public static final int comptestimecharty=0x7f080039;
        public static final int coordonnees=0x7f080054;
        public static final int creerbudget=0x7f08004e;
        public static final int creercompte=0x7f08004d;
        public static final int custom=0x7f08000f;
        public static final int date=0x7f080033;
        public static final int datefinrecurr=0x7f080041;
        public static final int delete=0x7f08003f;
        public static final int depenses=0x7f080044;
        public static final int depensesparbudget=0x7f08003a;
        public static final int description=0x7f080053;
        public static final int edit=0x7f080040;
        public static final int enter=0x7f080003;
        public static final int expensedetails=0x7f080024;
        public static final int exportfail=0x7f08001f;
        public static final int exportfeature=0x7f08001b;
        public static final int exportok=0x7f08001d;
        public static final int frequence=0x7f080035;
        public static final int from=0x7f080010;
        public static final int gettingname=0x7f080028;
        public static final int gettingtransaction=0x7f08002a;
        public static final int gettingvalue=0x7f080029;
        public static final int gotodate=0x7f08000d;
        public static final int importcanceled=0x7f08000e;
        public static final int importfail=0x7f080020;
        public static final int importfeature=0x7f08001c;
        public static final int importok=0x7f08001e;
        public static final int montant=0x7f080030;
        public static final int montantinvalide=0x7f080055;
        public static final int no=0x7f080023;
        public static final int no_budgets=0x7f08004a;
        public static final int no_comptes=0x7f080049;
        public static final int no_transactions=0x7f080047;
        public static final int no_transactionscompte=0x7f080048;
        public static final int no_transfert=0x7f080017;
        public static final int nodataset=0x7f080036;
        public static final int noexternalstorage=0x7f080021;
        public static final int nom=0x7f08002e;
        public static final int novoicerecognition=0x7f080027;
        public static final int ok=0x7f08003e;
        public static final int password=0x7f080009;
        public static final int passwordIsSetKey=0x7f080001;
        public static final int passwordKey=0x7f080000;
        public static final int protectbypassword=0x7f080005;
        public static final int protectbypasswordSum=0x7f080006;
        public static final int recurrent=0x7f080034;
        public static final int revenuedetails=0x7f080025;
        public static final int revenus=0x7f080045;
        public static final int save=0x7f08004b;
        public static final int search=0x7f08000c;
        public static final int security=0x7f08000a;
        public static final int setpassword=0x7f080007;
        public static final int setpasswordSum=0x7f080008;
        public static final int settings=0x7f08000b;
        public static final int showpassword=0x7f080004;
        public static final int thismonth=0x7f080012;
        public static final int to=0x7f080011;
        public static final int total=0x7f080046;
        public static final int transferdetails=0x7f080013;
        public static final int transferts=0x7f080015;
        public static final int tries=0x7f080002;
        public static final int type=0x7f08002f;
        public static final int valdepart=0x7f080043;
        public static final int version=0x7f080019;
        public static final int waitplz=0x7f080026;
        public static final int yes=0x7f080022;
    }
    public static final class style {
        public static final int Animations_SplashScreen=0x7f090001;
        public static final int Theme_Transparent=0x7f090000;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int widget_provider=0x7f050001;
    }
}
