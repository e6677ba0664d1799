window.N_shellVersion = "1";
